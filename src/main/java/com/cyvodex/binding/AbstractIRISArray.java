/*
 * Presents a server-side array object as a java.util.Map by turning each map operation into a
 * method call on the wrapped IRISObject proxy. Key iteration walks the server's key order with
 * Next, starting from no key and stopping when the server answers null or an empty string. Entry
 * iteration does the same with GetNext, which also returns the value and advances a key held in an
 * IRISReference. The key and entry set views are built once and call back into the outer map, so
 * they show live server state rather than a copy. Subclasses must supply _find and _setAt, and
 * irisObject must be set before any map call.
 */
package com.cyvodex.binding;

import com.cyvodex.jdbc.IRISConnection;
import com.cyvodex.jdbc.IRISObject;

import java.sql.SQLException;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

public abstract class AbstractIRISArray extends AbstractMap implements ObjectHandle {

    /**
     * Proxy for the server object; every map, iteration and ObjectHandle call goes through it, and
     * getProxy hands out this same reference.
     */
    public IRISObject irisObject;
    protected com.cyvodex.binding.Database db;
    /**
     * Zero means the oref has not been fetched yet; getOref fills it on first use.
     */
    protected int orefNumber;
    protected com.cyvodex.jdbc.IRISConnection connection;
    /**
     * Cached views, created on first request; transient keeps them out of default serialization.
     */
    private transient Set entrySet = null;
    private transient Set keySet = null;

    protected  AbstractIRISArray() { }

    /**
     * Holds the key that the next call to next will return, plus the last key returned so that
     * remove knows what to delete.
     */
    private class KeyIterator implements Iterator {
        private Object mKey;
        private Object mReturnedKey;

        KeyIterator() {
            // The first key is fetched from the server when the iterator is built, not on the
            // first hasNext.
            mKey = _first();
            mReturnedKey = null;
        }
        public boolean hasNext() {
            // Null or an empty string means the server has no more keys, so an empty map yields no
            // elements.
            return mKey != null && !mKey.equals("");
        }
        public Object next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            Object key = mKey;
            mReturnedKey = mKey;
            // The following key is fetched before returning, so hasNext stays a local check and
            // removing the returned key does not lose the cursor.
            mKey = _next(mKey);
            return key;
        }
        public void remove() {
            // Only one remove is allowed per next; clearing mReturnedKey makes a second remove
            // throw IllegalStateException.
            if (mReturnedKey == null) {
                throw new IllegalStateException();
            }
            _removeAt(mReturnedKey);
            mReturnedKey = null;
        }
    }

    private class EntryIterator implements Iterator {
        private IRISReference mKey;
        private Object mValue;
        private Object mReturnedKey;

        EntryIterator() {
            // The empty key is only a seed: _getFirst clears it to null and calls GetNext, and the
            // iterator then reads the current key back from the same reference.
            mKey = new IRISReference("");
            mValue = _getFirst(mKey);
            mReturnedKey = null;
        }
        public boolean hasNext() {
            return mKey.getValue() != null && !mKey.getValue().equals("");
        }
        public Object next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            // SimpleEntry holds its own key and value, so setValue on the returned entry does not
            // write to the server.
            Map.Entry entry = new AbstractMap.SimpleEntry(mKey.getValue(), mValue);
            mReturnedKey = mKey.getValue();
            // Advances the held key and prefetches the next value, as KeyIterator does with keys.
            mValue = _getNext(mKey);
            return entry;
        }
        public void remove() {
            if (mReturnedKey == null) {
                throw new IllegalStateException();
            }
            _removeAt(mReturnedKey);
            mReturnedKey = null;
        }
    }
    private class KeySet extends AbstractSet {

        public Iterator iterator() {
            return new KeyIterator();
        }
        public boolean contains(Object o) {
            return containsKey(o);
        }
        public boolean remove(Object o) {
            // Success is judged by a non-null removed value, so a RemoveAt that answers null
            // reports false.
            Object val = AbstractIRISArray.this.remove(o);
            return val != null;
        }
        public int size() {
            return AbstractIRISArray.this.size();
        }
        public void clear() {
            AbstractIRISArray.this.clear();
        }
    }

    private class EntrySet extends AbstractSet {

        public Iterator iterator() {
            return new EntryIterator();
        }
        public boolean contains(Object o) {
            if (!(o instanceof Map.Entry)) {
                return false;
            }
            Map.Entry entry = (Map.Entry) o;
            // get maps a null key to the empty string before looking it up.
            Object val = AbstractIRISArray.this.get(entry.getKey());
            // A null value counts as absent, so an entry whose value is null is never contained.
            if (val == null) {
                return false;
            }
            return val.equals(entry.getValue());
        }
        public boolean remove(Object o) {
            // Removes only when both the key and the value match, as the Set contract for entries
            // requires.
            if (!contains(o)) {
                return false;
            }
            Object val = AbstractIRISArray.this.remove(((Map.Entry)o).getKey());
            return val != null;
        }
        public int size() {
            return AbstractIRISArray.this.size();
        }
        public void clear() {
            AbstractIRISArray.this.clear();
        }
    }

    public int size()
    {
        return _count();
    }

    public boolean containsValue(Object value)
    {
        // Any non-null result from the subclass's _find counts as found.
        return _find(value) != null;
    }

    public boolean containsKey(Object key)
    {
        // _isDefined casts the key to String, so a key of another type throws ClassCastException.
        return _isDefined(key);
    }

    public Object get(Object key)
    {
        // Other keys are looked up by toString, so the Integer 5 reads the entry stored under "5".
        if(key == null)
            key = "";
        return _getAt(key.toString());
    }

    public Object put(Object key, Object value)
    {
        // The old value must be read before _setAt overwrites it; this costs an extra server call
        // per put.
        Object old = get(key);
        _setAt(key, value);
        return old;
    }

    public void putAll(Map m)
    {
        // Writes straight through _setAt without reading old values, so there is one server call
        // per entry.
        Iterator it = m.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry e = (Map.Entry)it.next();
            _setAt(e.getKey(), e.getValue());
        }
    }

    public Object remove(Object key)
    {
        return _removeAt(key);
    }

    public void clear()
    {
        _clear();
    }

    public Set keySet()
    {
        if(keySet == null)
            keySet = new KeySet();
        return keySet;
    }

    public Set entrySet()
    {
        if(entrySet == null)
            entrySet = new EntrySet();
        return entrySet;
    }

    public Integer _count()
    {
        // Count arrives as a Long and is narrowed to int; a null reply is passed on as null.
        Long ret = irisObject.invokeLong("Count");
        if (ret == null) return null;
        return ret.intValue();
    }

    public Object _first()
    {
        return irisObject.invokeObject("Next");
    }

    public Object _next(Object key)
    {
        // An empty key is passed as null so the server starts from the beginning
        if (key != null && key.equals("")) key = null;
        return irisObject.invokeObject("Next", key);
    }

    public Object _previous(Object key)
    {
        // As in _next, an empty key is sent as null.
        if (key != null && key.equals("")) key = null;
        return irisObject.invokeObject("Previous", key);
    }

    public Object _getFirst(IRISReference keyHolder)
    {
        // A null key makes GetNext start from the beginning.
        keyHolder.setValue(null);
        return _getNext(keyHolder);
    }

    public Object _getNext(IRISReference keyHolder)
    {
        // EntryIterator relies on GetNext replacing the held key with the key of the value it
        // returns.
        if (keyHolder.getValue() != null  && keyHolder.getValue().equals("")) keyHolder.setValue(null);
        return irisObject.invokeObject("GetNext", keyHolder);
    }

    public Object _getPrevious(IRISReference keyHolder)
    {
        if (keyHolder.getValue() != null && keyHolder.getValue().equals("")) keyHolder.setValue(null);
        return irisObject.invokeObject("GetPrevious", keyHolder);
    }

    public Object _removeAt(Object key)
    {
        return irisObject.invokeObject("RemoveAt", key);
    }

    abstract public Object _find(Object value);

    public Boolean _isDefined(Object key)
    {
        // The cast means only String keys can be tested.
        return irisObject.invokeBoolean("IsDefined", (String)key);
    }

    public Object _getAt(String key)
    {
        return irisObject.invokeObject("GetAt", key);
    }

    abstract public void _setAt(Object key, Object value);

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
        throw new RuntimeException("This Array does not support bufferization.");
    }

    public static int getDefaultBufferSize() {
        throw new RuntimeException("This Array does not support bufferization.");
    }

    public static void setDefaultBufferSize(int bufferSize) {
        throw new RuntimeException("This Array does not support bufferization.");
    }

    public boolean getAutoLoad() {
        throw new RuntimeException("This Array does not support bufferization.");
    }

    public void setAutoLoad(boolean newVal) {
        throw new RuntimeException("This Array does not support bufferization.");
    }

    public void close() throws SQLException{
        // Closes this proxy, then asks its connection to release the IRIS objects it holds.
        irisObject.close();
        IRISConnection conn = irisObject.getConnection();
        conn.releaseIRISObjects();
    }

    @Override
    public int getOref() {
        // The value is cached after the first lookup; a result of zero would be fetched again on
        // every call.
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
        // Passing null clears the field without registering anywhere.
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
        // A null reply from %IsModified is returned as null instead of being unboxed.
        Long ret = irisObject.invokeLong("%IsModified");
        if (ret == null) return null;
        return ret.intValue();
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
