package com.cyvodex.binding;

import com.cyvodex.jdbc.IRISConnection;
import com.cyvodex.jdbc.IRISObject;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * RelationshipObject instances wrap IRIS objects of the class
 * <CODE>%Library.RelationshipObject</CODE>.
 * <p>
 * A <CODE>RelationshipObject</CODE> instance delegates to a wrapped
 * <CODE>ArrayOfObjects</CODE>.
 * <p>
 * The <code>RelationshipObject</code> class has the same methods
 * as <CODE>ArrayOfObjects</CODE>,
 * plus additional methods for working with relationship objects:
 * <code>add(Object value)</code>, <code>insert()</code>, <code>_relate()</code>
 * and <code>_unRelate()</code>. The
 * <code>add(Object value)</code> method invokes the server <code>Insert</code> method
 * with the specified <code>RegisteredObject</code>.
 * @see     ArrayOfObjects
 */
public class RelationshipObject extends WrapperMap implements ObjectHandle {

   /**
    * Private here; other classes read it through getIRISClassName().
    */
   private static String IRIS_CLASS_NAME = "%Library.RelationshipObject";

   static {
       // Runs at class load and registers this Java class for the IRIS class name, so server
       // objects of that class can be matched to it.
       ClassnameMap map = ClassnameMap.getInstance();
       map.putJavaClass(IRIS_CLASS_NAME, RelationshipObject.class);
   }

    /**
     * RelationshipObject instances do not wrap another IRIS object but rather
     * treated as the ArrayOfObjects <CODE>irisObject</CODE> class.
     * (See <CODE>ArrayOfObjects</CODE> for more details.)
     *
     */
    public RelationshipObject(IRISObject irisObject) {
	// Every constructor wraps an ArrayOfObjects as the internal map; getArrayOfObjects() casts on
	// that assumption.
	super(new ArrayOfObjects(irisObject));
    }

     /**
     * RelationshipObject instances do not wrap another IRIS object but rather
     * treated as the ArrayOfObjects <CODE>irisObject</CODE> class.
     * (See <CODE>ArrayOfObjects</CODE> for more details.)
     *
     */
    public RelationshipObject(IRISObject irisObject, Database db) {
	super(new ArrayOfObjects(irisObject, db));
    }

    /**
     * RelationshipObject instances do not wrap another IRIS object but rather
     * treated as the ArrayOfObjects <CODE>irisObject</CODE> class.
     * (See <CODE>ArrayOfObjects</CODE> for more details.)
     *
     */
    public RelationshipObject(IRISObject irisObject, IRISConnection conn) {
	super(new ArrayOfObjects(irisObject, conn));
    }

    /**
     * RelationshipObject instances do not wrap another IRIS object but rather
     * treated as the ArrayOfObjects <CODE>irisObject</CODE> class.
     * (See <CODE>ArrayOfObjects</CODE> for more details.)
     *
     */
      public RelationshipObject(IRISObject irisObject, Database db, String elementType) {
	super(new ArrayOfObjects(irisObject, db, elementType));
    }

    /**
     * RelationshipObject instances do not wrap another IRIS object but rather
     * treated as the ArrayOfObjects <CODE>irisObject</CODE> class.
     * (See <CODE>ArrayOfObjects</CODE> for more details.)
     *
     */
      public RelationshipObject(IRISObject irisObject, IRISConnection conn, String elementType) {
	super(new ArrayOfObjects(irisObject, conn, elementType));
      }

    /**
     * RelationshipObject instances do not wrap another IRIS object but rather
     * treated as the ArrayOfObjects <CODE>irisObject</CODE> class.
     * (See <CODE>ArrayOfObjects</CODE> for more details.)
     *
     */
      public RelationshipObject(IRISObject irisObject, String elementType) {
	   super(new ArrayOfObjects(irisObject, elementType));
      }


    private ArrayOfObjects getArrayOfObjects() {
        // The cast holds because every constructor supplies an ArrayOfObjects.
        return (ArrayOfObjects) getInternal();
    }


    /**
     * close this <code>IRISObject</code>
     * @exception SQLException for errors accessing the database
     */
    public void _close() throws SQLException {
	// Lifecycle and metadata calls forward to the wrapped array, so they act on the same server
	// object that getProxy() returns.
	getArrayOfObjects()._close();
    }

  /**
     * Call CyvoDex IRIS <CODE>%ClassName()</CODE> method on this object, with the short
     * form of the name (for example, <CODE>"Persistent"</CODE>).
     * @return classname (short form).
     */
    public String _className(){
	return getArrayOfObjects()._className();
    }

    /**
     * Call the CyvoDex IRIS <CODE>%ClassName()</CODE> method on this object, with
     * optional parameter <CODE>fullname</CODE>.
     * Depending on the value of <CODE>fullname</CODE>, this method
     * returns either the short form of the name (for example, <CODE>"Persistent"</CODE>)
     * or the package-qualified form (for example, <CODE>"%Library.Persistent"</CODE>).
     * @param full
     *           Set to <CODE>true</CODE> to return the full name,
     *           or <CODE>false</CODE> (or omit this parameter)
     *           to return the short name.
     * @return the classname.
     */
    public String _className(Boolean full){
	return getArrayOfObjects()._className(full);
    }

    /**
     * Call the CyvoDex IRIS <CODE>%IsModified()</CODE> method on this object.
     * Returns <CODE>2</CODE> if this object or any embedded
     * object has been modified; returns <CODE>1</CODE> if only this
     * object has been modified, and <CODE>0</CODE> if the object have not been modified.
     * Note that if the identifier property is modified, this method returns <CODE>1</CODE>.
     */
    public Integer _isModified() {
	return getArrayOfObjects()._isModified();
    }

    /**
     * Call CyvoDex IRIS <CODE>%NormalizeObject()</CODE> on this object to update object properties
     * with external representations.
     */
    public void _normalizeObject() {
	getArrayOfObjects()._normalizeObject();
    }


    /**
     * Call the CyvoDex IRIS <CODE>%PackageName()</CODE> method on this object
     * and return a string containing the package name for the object.
     */
    public String _packageName() {
	return getArrayOfObjects()._packageName();
    }

    /**
     * Call CyvoDex IRIS <CODE>%ValidateObject()</CODE> on this object
     * using the specified level of validation.
     * @param level the level of validation
     */
     public void _validateObject(Integer level) {
        getArrayOfObjects()._validateObject(level);
    }

    /**
     * Call CyvoDex IRIS <CODE>%ValidateObject()</CODE> on this object.
     */
    public void _validateObject() {
        getArrayOfObjects()._validateObject();
    }


    /**
     * Return the {@link IRISObject IRISObject} being wrapped.
     * @return A reference to the instance's IRISObject wrapper.
     */
    public IRISObject getProxy() {
        return getArrayOfObjects().getProxy();
    }


    /**
     * Return the OREF identifying the underlying object in CyvoDex IRIS.
     * @return the oref
     */
    public int getOref() {
        return getArrayOfObjects().getOref();
    }

   /**
     * return the database to which this instance is attached.
     * @return the database to which this instance is attached.
     */
    public Database getDatabase() {
        return getArrayOfObjects().getDatabase();
    }

    /**
     * store the database to which this instance is attached.
     * @param db the database to which this instance is attached.
     */
    public void setDatabase(Database db) {
        getArrayOfObjects().setDatabase(db);
    }

    /**
     * Returns the elements as a <CODE>List</CODE>.
     */
    public List asList(){
    	 return valuesAsList();
    }

    /**
     * Relate <CODE>oref</CODE> to this relationship by calling the server <CODE>Relate</CODE> method.
     */
    public void _relate(RegisteredObject oref){
	 // Relate, UnRelate and Insert run on the server proxy of the wrapped array; a null oref
	 // throws NullPointerException here.
	 getProxy().invokeStatusCode("Relate", new Object[]{oref.irisObject});
    }

 /**
     * Remove a <CODE>RegisteredObject</CODE> from this relationship object.
     * @param oref  a <code>RegisteredObject</code> instance.
     */

    public void _unRelate(RegisteredObject oref){
	 getProxy().invokeStatusCode("UnRelate", new Object[]{oref.irisObject});
    }

    /**
     * Put element into the relationship for this object.
     * @param oref  The object to be inserted into the relationship.
     */

    public void insert(RegisteredObject oref) {
	// A null is rejected before anything reaches the server.
	if (oref == null)
	    throw new java.lang.NullPointerException();
	getProxy().invokeStatusCode("Insert", new Object[]{oref.irisObject});

    }

    /**
     * Get a member for this instance.
     * @param idx   the value key position
     * @returns Object - the member for this instance.
     */
    public Object get(int idx) {
 	// Boxing selects the Object-key get overload, so idx is looked up as a key, not as a list
 	// position.
 	return get(Integer.valueOf(idx));
    }


    /**
     * Add a member into the collection for this instance.
     * @param o  The object to be inserted into the array.
     */
    public boolean add(Object o) {
	// Never throws: a null, a non-RegisteredObject (ClassCastException) or a server failure all
	// give false.
	try {
	    insert((RegisteredObject)o);
	    return true;
	} catch (java.lang.Exception e) {
	    return false;
	}
    }

    /**
     * Not supported; always throws <CODE>UnsupportedOperationException</CODE>.
     * @param index   the index to add the value into.
     * @param element  The object to be inserted into the array.
     */
    public void add(int index, Object element) {
	// Positional insertion is refused; elements only enter through insert(), which takes no
	// position.
	throw new java.lang.UnsupportedOperationException();
    }

   /*  Insert every element of the collection into the relationship.
    * @param c  A collection of objects to be added to this relationship.
    */
    public boolean addAll(Collection c) {
	try {
	    boolean ret = false;
	    // Elements are inserted one by one; a failure returns false but leaves the earlier inserts
	    // in place. An empty collection also returns false.
	    for (Iterator it = c.iterator(); it.hasNext();) {
		insert((RegisteredObject)it.next());
		ret = true;
	    }
	    return ret;
        } catch (Exception x) {
	    return false;
	}
    }

    /**
     * Returns the class name of this array's indices.
     * @return  Returns "Integer", "String", "Oref", etc.
     */
    public String getKeyType(){
       return getArrayOfObjects().getKeyType();
    }


     /**
     * Sets the class name of this array's indices.
     * @param keyType  "Integer", "String", "Oref", etc.
     */
    public void setKeyType(String keyType){
       getArrayOfObjects().setKeyType(keyType);
    }

    /**
     * Compares the object specified with the wrapped <CODE>ArrayOfObjects</CODE> for equality.
     */
    public boolean equals(Object o) {
	// Only an ArrayOfObjects argument can compare equal, and the wrapped array makes the
	// comparison; any other type, including null, gives false.
	if (o == null || !(o instanceof ArrayOfObjects))
	    return false;
	return getArrayOfObjects().equals(o);
    }

    /**
     * Produces a human-readable representation of this object.
     * Invokers of this method should not
     * assume any special meaning in the output.
     * @returns String - A readable representation of this object
     */
    public String toString() {
	// Combines the wrapped array's text with the WrapperMap text.
	return getInternal().toString() + ": " + super.toString();
    }

    /**
     * Return the number of items in this array.
     */
    public java.lang.Integer _count(){
	return getArrayOfObjects()._count();
    }

    /**
     * Return the First value in this array.
     */
    public java.lang.Object _first(){
	return getArrayOfObjects()._first();
    }


    /**
     * Get the next value in this object.
     * @param key   the key to the previous value
     */
    public java.lang.Object _next(java.lang.Object key){
	return getArrayOfObjects()._next(key);
    }

    /**
     * Get the previous value in this object.
     * @param key   the key to the following value
     */
    public java.lang.Object _previous(java.lang.Object key){
	return getArrayOfObjects()._previous(key);
    }

    /**
     * Get the first value in this object.
     * @param keyHolder   holder for the key of the first value
     */
    public java.lang.Object _getFirst(IRISReference keyHolder){
	return getArrayOfObjects()._getFirst(keyHolder);
    }

    /**
     * Return the next value after the value pointed to by the key holder.
     * @param keyHolder   holder for the key of the previous value
     */
    public java.lang.Object _getNext(IRISReference keyHolder){
	return getArrayOfObjects()._getNext(keyHolder);
    }

    /**
     * Return the previous value before the value pointed to by the key holder.
     * @param keyHolder   holder for the key of the following value
     */
    public java.lang.Object _getPrevious(IRISReference keyHolder) {
	return getArrayOfObjects()._getPrevious(keyHolder);
    }

    /**
     * Remove element from the relationship array for this object.
     * @param key   the value key
     */
    public java.lang.Object _removeAt(java.lang.Object key){
	return getArrayOfObjects()._removeAt(key);
    }
    /**
     * Find element in the relationship for this object by calling the server
     * <CODE>FindObject</CODE> method. Returns null if the element is not <CODE>Persistent</CODE>.
     * @param elt   the object to be found
     */

    public java.lang.Object _find(java.lang.Object elt) {
	// A non-Persistent argument, including null, returns null with no server call.
	if (elt instanceof Persistent) {
	    Oid oid = ((Persistent)elt)._oid();
	    // An object with no defined oid is looked up by reference, otherwise by its oid data; the
	    // second FindObject argument is always null.
	    if ((oid == null) || (oid.undefined())) {
		return getProxy().invokeObject("FindObject", new Object[]{((RegisteredObject)elt).irisObject, null});
	    } else {
		return getProxy().invokeObject("FindObject", new Object[]{oid.getData(), null});
	    }
	}
	return null;
    }

    /**
     * Determine whether the value of the key specified is defined.
     * @param key   the key of the pair
     * @return    return true or false as appropriate.
     */
    public java.lang.Boolean _isDefined(java.lang.Object key) {
    	return getArrayOfObjects()._isDefined(key);
    }


    /**
     * Get the value for a key
     * @param key       The name of the key.
     * @returns the entry at that key, or null if there no value for that key.
     */
    public java.lang.Object _getAt(java.lang.String key) {
	return getArrayOfObjects()._getAt(key);
    }

    /**
     * Set an entry for an array element which that may not exist yet.
     * @param key       The name of the key for the element
     * @param element   The element
     */
    public void _setAt(java.lang.Object key, java.lang.Object element) {
	getArrayOfObjects()._setAt(key, element);
    }


    /**
     * Clear the elements for this instance.
     */
    public void _clear() {
	getArrayOfObjects()._clear();
    }


    /**
     * subList from the relationship collection for this instance.
     */
    public List subList(int fromIndex, int toIndex) {
	// The list-style methods below act on the list from asList(); their indices are positions in
	// that list, not array keys.
	return asList().subList(fromIndex, toIndex);
    }


    public Object[] toArray() {
	return asList().toArray();
    }


    /**
     * @returns Iterator  Iterator of the elements
     */
    public Iterator iterator() {
	return asList().iterator();
    }

    public boolean removeAll(Collection c){
        return asList().removeAll(c);
    }

    public boolean containsAll(Collection c) {
        return asList().containsAll(c);
    }

    public boolean retainAll(Collection c) {
	return asList().retainAll(c);
    }

    public boolean addAll(int index, Collection c) {
	return asList().addAll(index, c);
    }

    /**
     * Returns <tt>true</tt> if this collection contains the specified element.
    * @param o  The object to be searched for in this array.
     * @returns boolean If this element is in this array, then return true, otherwise return false.
     */
    public boolean contains(java.lang.Object o) {
	return asList().contains(o);
    }

    public int lastIndexOf(Object o) {
	return asList().lastIndexOf(o);
    }

    /**
     * Replaces the element at the specified position in this collection with the specified element.
     * @param index   the index for the value
     * @param element  The object to be inserted into the array.
     * @return   the old value.
     */
    public java.lang.Object set(int index, java.lang.Object element) {
	return asList().set(index, element);
    }


    public int indexOf(Object o) {
	return asList().indexOf(o);
    }

    public Object[] toArray(Object[] a) {
	return asList().toArray(a);
    }

    public ListIterator listIterator(int index) {
	return asList().listIterator(index);
    }

    public ListIterator listIterator() {
	return asList().listIterator();
    }

    /**
     * The values' list iterator of a relationship, whose add inserts into the relationship.
     */
    protected ValueListIterator createValueListIterator(int n) {
	return new RelationshipIterator(n);
    }

    private class RelationshipIterator extends ValueListIterator {
	public RelationshipIterator(int index) { super(index); }
	/**
	 * The iterator's index is only passed to the superclass; add places the element through
	 * insert, not at the cursor.
	 */
	public void add(Object o) { insert((RegisteredObject)o); }
    }

    /**
     * Remove an element from the collection at the specified position (optional operation).
     * @param index   the index for the Entry
     * @return the object previously at that point in this array
     */
    public Object remove(int index) {
	return asList().remove(index);
    }


    public static String getIRISClassName() {
	return IRIS_CLASS_NAME;
    }

}
