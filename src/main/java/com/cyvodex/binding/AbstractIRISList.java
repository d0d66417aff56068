/*
 * Presents a server-side list object as a java.util.List, turning Java's 0-based indexes into the
 * server's 1-based positions on each call. Every read and write goes straight to the wrapped
 * IRISObject. AbstractList builds its iterators and other inherited operations on the get, size,
 * add, set and remove defined here, so each element access is a separate server call. The
 * ObjectHandle methods cache the oref, register with a Database and close the proxy, the same way
 * AbstractIRISArray does.
 */
package com.cyvodex.binding;

import com.cyvodex.jdbc.IRISConnection;
import com.cyvodex.jdbc.IRISObject;

import java.sql.SQLException;
import java.util.AbstractList;
import java.util.Collection;
import java.util.Iterator;

public abstract class AbstractIRISList extends AbstractList implements ObjectHandle {

    public IRISObject irisObject;
    protected com.cyvodex.binding.Database db;
    protected int orefNumber;
    protected com.cyvodex.jdbc.IRISConnection connection;

    protected  AbstractIRISList() { }

    public int size()
    {
        return _count();
    }

    public Object get(int index)
    {
        // IRIS list positions are 1-based
        return _getAt(index + 1);
    }

    /**
     * Appends through Insert; always returns true, as Collection.add requires for a list that
     * changed.
     */
    public boolean add(Object o)
    {
        _insert(o);
        return true;
    }

    public Object set(int index, Object element)
    {
        // Reading first also checks the index: _getAt throws ArrayIndexOutOfBoundsException before
        // anything is written.
        Object old = get(index);
        _setAt(index + 1, element);
        return old;
    }

    public void add(int index, Object element)
    {
        // add(0, x) inserts at server position 1.
        _insertAt(index + 1, element);
    }

    public Object remove(int index)
    {
        return _removeAt(index + 1);
    }

    public int indexOf(Object o)
    {
        // A start of 0 searches from the beginning; a server position of 3 becomes index 2, and no
        // match becomes -1.
        Integer index = _find(o, 0);
        if(index != null)
            return index.intValue() - 1;
        else
            return -1;
    }

    public void clear()
    {
        _clear();
    }

    public boolean addAll(Collection c)
    {
        Iterator iter = c.iterator();
        // Each element is appended with its own Insert call; the result only reports whether c had
        // elements.
        while(iter.hasNext()) 
            add(iter.next());

        return !c.isEmpty();
    }

    public Integer _count()
    {
        Long ret = irisObject.invokeLong("Count");
        if (ret == null) return null;
        return ret.intValue();
    }

    public Object _getAt(Integer key)
    {
        Object ret = irisObject.invokeObject("GetAt", key);
        // A null reply is treated as an index out of range; the message makes a second call to
        // Count to report the size.
        if (ret == null) {
            throw new ArrayIndexOutOfBoundsException("Invalid index " + key + " of List of size " + _count());
        }
        return ret;
    }

    public void _insert(Object element)
    {
        irisObject.invokeStatusCode("Insert", element);
    }

    public void _insertAt(Integer key, Object element)
    {
        // The server call takes the element before the position, the reverse of Java's add(index,
        // element).
        irisObject.invokeStatusCode("InsertAt", element, key);
    }

    public void _setAt(Integer key, Object element)
    {
        irisObject.invokeStatusCode("SetAt", element, key);
    }

    public Object _removeAt(Integer key)
    {
        return irisObject.invokeObject("RemoveAt", key);
    }

    public Integer _find(Object element, Integer key)
    {
        // Find answers with the position as text, which is parsed here; a null answer means no
        // match.
        String ret = irisObject.invokeString("Find", element, key);
        if (ret == null) return null;
        return Integer.parseInt(ret);
    }

    public void _clear()
    {
        irisObject.invokeStatusCode("Clear");
    }

    public IRISObject getProxy() {
        return irisObject;
    }

    public RegisteredObject getRegisteredObject() {
        return new RegisteredObject(irisObject);
    }

    /**
     * The bufferization accessors here and below always throw RuntimeException.
     */
    public int getBufferSize() {
        throw new RuntimeException("This List does not support bufferization.");
    }

    public static int getDefaultBufferSize() {
        throw new RuntimeException("This List does not support bufferization.");
    }

    public static void setDefaultBufferSize(int bufferSize) {
        throw new RuntimeException("This List does not support bufferization.");
    }

    public boolean getAutoLoad() {
        throw new RuntimeException("This List does not support bufferization.");
    }

    public void setAutoLoad(boolean newVal) {
        throw new RuntimeException("This List does not support bufferization.");
    }

    public void close() throws SQLException{
        irisObject.close();
        IRISConnection conn = irisObject.getConnection();
        conn.releaseIRISObjects();
    }

    @Override
    public int getOref() {
        // The oref number is cached after the first lookup, with zero meaning not fetched yet.
        if (orefNumber == 0) {
            orefNumber = com.cyvodex.binding.Util.getOrefNumber(irisObject.getOREF());
        }
        return orefNumber;
    }

    @Override
    public com.cyvodex.binding.Database getDatabase() {
        return db;
    }

    @Override
    public void setDatabase(com.cyvodex.binding.Database db) {
        this.db = db;
        // A null Database is stored without being registered anywhere.
        if (db != null) {
            db.addObjectToMap(this);
        }
    }

    @Override
    public void _close() throws SQLException {
        this.close();
    }

    @Override
    public String _className() {
        return irisObject.invokeString("%ClassName");
    }

    @Override
    public String _className(Boolean fullname) {
        return irisObject.invokeString("%ClassName", fullname);
    }

    @Override
    public Integer _isModified() {
        return irisObject.invokeLong("%IsModified").intValue();
    }

    @Override
    public String _packageName() {
        return irisObject.invokeString("%PackageName");
    }

    @Override
    public void _normalizeObject() {
        irisObject.invokeStatusCode("%NormalizeObject");
    }

    @Override
    public void _validateObject() {
        irisObject.invokeStatusCode("%ValidateObject");
    }

    @Override
    public void _validateObject(Integer force) {
        irisObject.invokeStatusCode("%ValidateObject", force);
    }
}
