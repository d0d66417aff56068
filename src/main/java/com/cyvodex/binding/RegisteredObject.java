package com.cyvodex.binding;

import com.cyvodex.jdbc.IRIS;
import com.cyvodex.jdbc.IRISConnection;
import com.cyvodex.jdbc.IRISList;
import com.cyvodex.jdbc.IRISObject;

import java.lang.reflect.Method;
import java.sql.SQLException;

/**
 * Defines an object of the Java class <CODE>RegisteredObject</CODE>,
 * which corresponds to an IRIS object of the Java Binding Class <CODE>%Library.RegisteredObject</CODE>.
 * <p>
 * Supported methods from the <CODE>java.lang.Object</CODE> interface are,
 * <code>equals(Object other)</code>, <code>hashCode()</code>.
 * <p>
 * In addition, <code>RegisteredObject</code> provides the following methods;
 * <code>release()</code>,
 * <code>constructClone()</code>, <code>get__OID()</code>,
 * <code>check__OIDValid()</code>, <code>_isA(String value)</code>,
 * <code>getField(String name)</code>,
 * <code>getString(String name)</code>.
 */
public class RegisteredObject implements ObjectHandle {
    /**
     * This is the target class of the %New and %IsA calls below; SerialObject declares its own
     * field with the same name.
     */
    static String IRIS_CLASS_NAME = "%Library.RegisteredObject";
    public IRISObject irisObject;
    protected Database db;
    protected IRISConnection connection;
    /**
     * Stays 0 until getOref() first fetches it.
     */
    protected int orefNumber;
    protected boolean closed = false;

    /**
     * Create an object of the <CODE>RegisteredObject</CODE> class that contains
     * the IRIS object referenced by the <CODE>irisObject</CODE> parameter.
     */
    public RegisteredObject(IRISObject irisObject) {
	this.irisObject = irisObject;
    }

    /**
     * Create an object of class {@link RegisteredObject RegisteredObject}
     * attached to specified database, using the connection of that database.
     * This constructor calls <CODE>%New()</CODE>
     * on the Java Binding class
     * <CODE>%Library.RegisteredObject</CODE>
     * @param db the <CODE>Database</CODE>
     * @exception SQLException if %New() fails
     */
    public RegisteredObject(Database db) throws SQLException {
	// setDatabase has to follow the chained constructor, which must come first; it also registers
	// this object in the database's map.
	this((IRISConnection) db.getConnection());
	setDatabase(db);
    }

    /**
     * Create an object of the class <CODE>RegisteredObject</CODE> attached
     * to specified connection, and calls <CODE>%New()</CODE>
     * on the Java Binding class <CODE>%Library.RegisteredObject</CODE>
     * @param connection the <CODE>IRISConnection</CODE>
     * @exception SQLException if %New() fails
     */
    public RegisteredObject(IRISConnection connection) throws SQLException {
	// Connection-only construction leaves db null, and equals() then matches only objects whose
	// database is also null.
	irisObject = createIRISObject(connection, null);
	this.connection = connection;
    }

    /**
     * Create an object of class {@link RegisteredObject RegisteredObject}
     * attached to specified database, using the connection of that database.
     * This constructor calls <CODE>%New(String)</CODE>
     * on the Java Binding class
     * <CODE>%Library.RegisteredObject</CODE>
     * @param db the <CODE>Database</CODE>
     * @param initstr the argument passed to %New()
     * @exception SQLException if %New() fails
     */
    public RegisteredObject(Database db, String initstr) throws SQLException {
	this((IRISConnection) db.getConnection(), initstr);
	setDatabase(db);
    }

    /**
     * Create an object of the class <CODE>RegisteredObject</CODE> attached
     * to specified connection, and calls <CODE>%New(String)</CODE>
     * on the Java Binding class <CODE>%Library.RegisteredObject</CODE>
     * @param connection the <CODE>IRISConnection</CODE>
     * @param initstr the argument passed to %New()
     * @exception SQLException if %New() fails
     */
    public RegisteredObject(IRISConnection connection, String initstr) throws SQLException {
	irisObject = createIRISObject(connection, initstr);
	this.connection = connection;
    }

    /**
     * Intended for internal use. Wraps an IRIS object corresponding to this instance
     * and a database into this instance.
     * @param irisObject the object to wrap
     * @param db the database to connect this object to
     */
    public RegisteredObject(IRISObject irisObject, Database db) {
	this(irisObject);
	setDatabase(db);
    }

    /**
     * Intended for internal use. Wraps an IRIS object corresponding to this instance
     * and a connection into this instance.
     * @param irisObject the object to wrap
     * @param connection the connection to attach this object to
     */
    public RegisteredObject(IRISObject irisObject, IRISConnection connection) {
	this(irisObject);
	this.connection = connection;
    }

    /**
     * A null initstr selects the no-argument %New rather than passing null through.
     */
    private IRISObject createIRISObject(IRISConnection connection, String initstr) throws SQLException {
	IRIS iris = IRIS.createIRIS(connection);
	if (initstr != null) {
	    return  (IRISObject) iris.classMethodObject(IRIS_CLASS_NAME, "%New", new Object[]{initstr});
	}
	return  (IRISObject) iris.classMethodObject(IRIS_CLASS_NAME, "%New", new Object[0]);
    }

 /**
  * Return the name of the corresponding class for this object, <code>%Library.RegisteredObject</code>
  * @return '%Library.RegisteredObject'
  */
    public static String getIRISClassName() {
	return IRIS_CLASS_NAME;
    }

    /**
    * create a copy of this object.
    * @return  the copied object.
    * @see com.cyvodex.binding.RegisteredObject#constructClone(boolean, com.cyvodex.binding.IRISReference) RegisteredObject.constructClone(boolean, IRISReference)
    */
    public RegisteredObject constructClone() {
	// Shallow clone; the empty holder takes the server's output value, which is dropped.
	return constructClone(false, new IRISReference(null));
    }

    /**
     * Calls <PRE>%ConstructClone</PRE> and returns the result.
     * @param deep  passed to %ConstructClone
     * @param cloned   passed to %ConstructClone
     * @return  a copy of this object, or null if none was returned.
     */
    public RegisteredObject constructClone(boolean deep, IRISReference cloned) {
	IRISObject o = (IRISObject) irisObject.invokeObject("%ConstructClone",
							    new Object[]{deep, cloned});
	if (o == null)
	    return null;
	// The clone shares this object's database, possibly null, and is registered with it, but its
	// connection field stays unset.
	return new RegisteredObject(o, db);
    }

    /**
     * Do Nothing.
     * @param db  not used
     */
    public static void check__OIDValid(Database db) {}

    /**
     * Returns the OID for the object as a String
     * @return  the object's OID
     */
    public String get__OID() {
	return irisObject.getString("%%OID");
    }

    /**
     * Call <CODE>%IsA</CODE> on <CODE>%Library.RegisteredObject</CODE> with the given class.
     * @param db the database whose connection is used
     * @param isclass The class to test against.
     * @returns Integer the result of %IsA
     * @exception SQLException for errors accessing the database
     */
    public static Integer _isA(Database db, String isclass) throws SQLException {
	return _isA((IRISConnection) db.getConnection(), isclass);
    }

    /**
     * Call <CODE>%IsA</CODE> on <CODE>%Library.RegisteredObject</CODE> with the given class.
     * @param conn the connection to use
     * @param isclass The class to test against.
     * @returns Integer the result of %IsA
     * @exception SQLException for errors accessing the database
     */
    public static Integer _isA(IRISConnection conn, String isclass) throws SQLException {
	IRIS iris = IRIS.createIRIS(conn);
	return Util.IntegerJavaFormat(iris.classMethodLong(IRIS_CLASS_NAME, "%IsA", new Object[]{isclass}));
    }


    /**
     * Returns true if the argument <CODE>other</CODE> is a <CODE>RegisteredObject</CODE>
     * that refers to the same IRIS object and database.
     */
    public boolean equals(Object obj) {
	if (this == obj) {
	    return true;
	}
	if (!(obj instanceof RegisteredObject)) {
	    return false;
	}
	RegisteredObject ro = (RegisteredObject) obj;
	// Equal only with equal proxies and equal databases, two null databases counting as equal;
	// hashCode uses the proxy alone, which keeps it consistent with this.
	return irisObject.equals(ro.getProxy())
	    && (getDatabase() == null ? ro.getDatabase() == null : getDatabase().equals(ro.getDatabase()));
    }

    /**
     * Returns a hashcode for this RegisteredObject, based on the
     * wrapped <CODE>IRISObject</CODE>.
     */
    public int hashCode() {
	if (irisObject == null) return 1;
	return irisObject.hashCode();
    }

    /**
     * Get a copy of this instance's field value. Note that this may not be equivilent
     * across clients and servers.
     * @param field  the name of the field.
     * @return  the field for this instance.
     */
    public Object getField(String field) {
	return irisObject.getObject(field);
    }
    /**
     * Get a copy of this instance's field value as String.
     * @param field  the name of the field.
     * @return  the field for this instance.
     */
    public String getString(String field) {
	return irisObject.getString(field);
    }

    /** Tell whether the local proxy object or socket is Closed.*/
    public boolean isClosed() {
	return closed;
    }

    /**
     * Release server resources that are associated with this object.
     */
    public void release(){
 	// Does not set closed, so isClosed() still returns false after release.
 	irisObject.finalize();
    }

     /**
     * Call CyvoDex IRIS <CODE>%NormalizeObject()</CODE> on this object to update object properties
     * with external representations.
     */
    public void _normalizeObject() {
        irisObject.invokeStatusCode("%NormalizeObject", new Object[0]);
    }

     /**
     * Call CyvoDex IRIS <CODE>%ValidateObject()</CODE> on this object.
     */
    public void _validateObject() {
	irisObject.invokeStatusCode("%ValidateObject", new Object[0]);
    }

     /**
     * Call CyvoDex IRIS <CODE>%ValidateObject()</CODE> on this object
     * using the specified level of validation.
     * @param force the level of validation
     */
    public void _validateObject(Integer force) {
	irisObject.invokeStatusCode("%ValidateObject", new Object[]{force});
    }

    /**
     * Return the {@link IRISObject IRISObject} being wrapped.
     * @return A reference to the instance's IRISObject wrapper.
     */
    public IRISObject getProxy() {
	return irisObject;
    }


    /**
     * Return the OREF identifying the underlying object in CyvoDex IRIS.
     * @return the oref
     */
    public int getOref() {
        // Zero marks "not yet fetched", so a zero result from Util.getOrefNumber is fetched again
        // on every call.
        if (orefNumber == 0)
	     orefNumber = Util.getOrefNumber(irisObject.getOREF());
	return orefNumber;
    }

    /**
     * return the database to which this instance is attached.
     * @return the database to which this instance is attached.
     */
    public Database getDatabase() {
	return this.db;
    }

    /**
     * store the database to which this instance is attached.
     * @param db the database to which this instance is attached.
     */
    public void setDatabase(Database db) {
	this.db = db;
	// A null database is stored without touching any map; a previously attached database keeps its
	// entry.
	if (db != null)
	    db.addObjectToMap(this);
    }

    /**
     * close this <code>IRISObject</code>
     * @exception SQLException for errors accessing the database
     */
    public void _close() throws SQLException {
      // Closes the proxy, releases the connection's IRIS objects, then marks closed; if either
      // call throws, closed stays false.
      irisObject.close();
      IRISConnection conn = irisObject.getConnection();
      conn.releaseIRISObjects();
      closed = true;
    }

    /**
     * Call CyvoDex IRIS <CODE>%ClassName()</CODE> method on this object, with the short
     * form of the name (for example, <CODE>"Persistent"</CODE>).
     * @return classname (short form).
     */
    public String _className() {
	return irisObject.invokeString("%ClassName", new Object[0]);
    }

    /**
     * Call the CyvoDex IRIS <CODE>%ClassName()</CODE> method on this object, with
     * optional parameter <CODE>fullname</CODE>.
     * Depending on the value of <CODE>fullname</CODE>, this method
     * returns either the short form of the name (for example, <CODE>"Persistent"</CODE>)
     * or the package-qualified form (for example, <CODE>"%Library.Persistent"</CODE>).
     * @param fullname
     *           Set to <CODE>true</CODE> to return the full name,
     *           or <CODE>false</CODE> (or omit this parameter)
     *           to return the short name.
     * @return the classname.
     */
    public String _className(Boolean fullname) {
	return irisObject.invokeString("%ClassName", new Object[] {fullname});
    }

    /**
     * Call the CyvoDex IRIS <CODE>%IsModified()</CODE> method on this object.
     * Returns <CODE>2</CODE> if this object or any embedded
     * object has been modified; returns <CODE>1</CODE> if only this
     * object has been modified, and <CODE>0</CODE> if the object have not been modified.
     * Note that if the identifier property is modified, this method returns <CODE>1</CODE>.
     */
    public Integer _isModified() {
	return Util.IntegerJavaFormat(irisObject.invokeLong("%IsModified", new Object[0]));
    }

    /**
     * Call the CyvoDex IRIS <CODE>%PackageName()</CODE> method on this object
     * and return a string containing the package name for the object.
     */
    public String _packageName(){
	return irisObject.invokeString("%PackageName", new Object[0]);
    }

    /**
     * The names of the fields that checkAllFieldsValid checks: none here. A projected class hides
     * this with its own.
     */
    public static String[] getFieldList() {
	return new String[0];
    }

    /**
     * Uses the database's connection; the same rules apply as in the connection overload.
     */
    public static void checkAllFieldsValid(Database db, String irisClass, Class javaClass) {
	checkAllFieldsValid( (IRISConnection)db.getConnection(), irisClass, javaClass);
    }
    /**
     * For each field returned by the static <CODE>getFieldList()</CODE> of the Java class,
     * invoke its static <CODE>check&lt;name&gt;Valid(IRISConnection)</CODE> method.
     * @param conn the <CODE>IRISConnection</CODE>
     * @param irisClass the IRIS class name, used in error messages
     * @param javaClass the Java class to check
     */
    public static void checkAllFieldsValid(IRISConnection conn, String irisClass, Class javaClass) {
    	// One argument array is reused for every check call.
    	Object[] args = new Object[] {conn};
    	String[] fieldList = new String[0];
    	try {
    	    Method fieldListGetter = javaClass.getMethod("getFieldList");
    	    // getFieldList must be a public static method; it is invoked with a null target.
    	    fieldList = (String[]) fieldListGetter.invoke(null);
	} catch (Exception x) {
	    throw new RuntimeException(x.getMessage() + " - Exception while retrieving property/field list in IRIS class " + irisClass);
	}
	for (String field: fieldList) {
	    String name = field;
	    // replace % with _ until we have replaced them all.
	    // replaceAll is the easiest way to do that
	    while(name.indexOf('%')>=0)
		name = name.replaceAll("\\%", "_");

	    String checkMethodName = "check" + name + "Valid";
	    Method checkMethod;
	    try {
	    	// A field without a public check method taking an IRISConnection stops the whole check
	    	// with a RuntimeException naming the method and the IRIS class.
	    	checkMethod = javaClass.getMethod(checkMethodName, IRISConnection.class);
	    } catch (Exception x) {
	    	throw new RuntimeException(x.getMessage() + " - Exception while getting method" +checkMethodName+ " in IRIS class " + irisClass);
	    }
	    if (checkMethod == null) {
		String msg = "Property " + field + " in IRIS class "
		    + irisClass + " not found in Java class " + javaClass.getName()
		    + "[Expected Java name: " + name + "]";
		throw new RuntimeException(msg);
	    }
	    checkMethod.setAccessible(true);
	    try{
	    	// Check methods are called statically with the connection; the first failing field
	    	// ends the loop, and the fields before it have already been checked.
	    	checkMethod.invoke(null, args);
	    }catch (Exception x) {
		throw new RuntimeException(x.getMessage() + " - Exception while checking validity of property " + name + " in IRIS class " + irisClass);
	    }
	}
    }

    /**
     * Populate cache with all persistent fields for this object.
     */
    public void populateCache() {
	// The runtime class name is passed, so a subclass populates the cache for its own fields.
	this.getProxy().populateCache(this.getClass().getName());
    }

    /**
     * Always throws; the status text comes from a server call, so the connection behind iris must
     * still work.
     */
    protected static void ParseStatusForOpenMethods(IRIS iris, String className, String id, Object status) {
		throw new RuntimeException("Failed to open object of class " + className +
						 " with id " + id + ". " + iris.classMethodString("%SYSTEM.Status", "GetErrorText", new Object[]{status}));
   }

    protected static void ParseStatusForOpenMethods(IRIS iris, String className, IRISList oid, Object status) {
		throw new RuntimeException("Failed to open object of class " + className +
						 " with oid " + oid + ". " + iris.classMethodString("%SYSTEM.Status", "GetErrorText", new Object[]{status}));
   }

}
