package com.cyvodex.binding;

import java.util.AbstractSequentialList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * This is a convenience class for wrapping Map classes.
 */
public class WrapperMap implements Map
{
    /**
     * Every Map call goes straight to this map, so changes made through the wrapper are made to
     * it.
     */
    private Map map;
    private List values;

    /**
     * This constructs a new WrapperMap around the specified map.
     */
    public WrapperMap(Map m)
    {
        map = m;
        values = null;
    }

    public int	hashCode()
    {
        return map.hashCode();
    }

    public Object put(Object key, Object value)
    {
        return map.put(key, value);
    }

    public boolean equals(Object o)
    {
        return map.equals(o);
    }

    public Object get(Object key)
    {
        return map.get(key);
    }

    public Collection values()
    {
        return map.values();
    }

    public int size()
    {
        return map.size();
    }

    public void clear()
    {
        map.clear();
    }

    public Object remove(Object key)
    {
        return map.remove(key);
    }

    public Set keySet()
    {
        return map.keySet();
    }

    public Set entrySet()
    {
        return map.entrySet();
    }

    public boolean isEmpty()
    {
        return map.isEmpty();
    }

    public boolean containsValue(Object value)
    {
        return map.containsValue(value);
    }

    public boolean containsKey(Object key)
    {
        return map.containsKey(key);
    }

    public void putAll(Map m)
    {
        map.putAll(m);
    }

    /**
     * Returns the values of a map as a list.  As the values
     * contained in a map are not accessible via indices, this is done by the
     * listIterator function from within the list class with the help of a valueListIterator.
     * The list is created once and cached. The values are dynamic as they are accessed
     * from the map directly.
     */
    public List valuesAsList(){
        // Built once and cached. It reads the map on every access, so it reflects the map's
        // current contents.
        if (values==null) {
            values = new ValueList();
        }
        return values;
    }

    //////////////////////////////////////////////////////////////////////////
    // retrieve the inner object                                            //
    //////////////////////////////////////////////////////////////////////////
    protected Object getInternal()
    {
        return map;
    }

    /**
     * Inner class simulating a list holding the  values of a map.
     */
    protected class ValueList extends AbstractSequentialList
    {
        /**
         * Direct get method for the values of a map. This is quite slow, as it uses the
         * generated iterator.
         */
        public Object get(int index)
        {
            // A new iterator each time, as the map's own iterator reads one value ahead.
            return createValueListIterator(index).next();
        }


        /**
         * Returns an iterator over the values of the map.
         * @see ValueListIterator
         */
        public ListIterator listIterator(int i)
        {
            return createValueListIterator(i);
        }

        public int size()
        {
            return WrapperMap.this.size();
        }

        public boolean contains(Object v)
        {
            return WrapperMap.this.containsValue(v);
        }
    }

    protected ValueListIterator createValueListIterator(int n)
    {
        return new ValueListIterator(n);
    }

    /**
     * ListIterator for values of a map. add and set are not supported.
     */
    protected class ValueListIterator implements ListIterator
    {
        private Iterator i;
        private int idx;
        private int lastReturned = -1;

        public ValueListIterator(int n)
        {
            // idx is the index of the last value i returned, or -1 before the first, so the
            // cursor stands at idx+1. lastReturned is the index of the value remove takes away.
            idx = -1;
            i = entrySet().iterator();
            jump(n);
        }

        /** Instead of merely calling next() a number of times, when jumping up in the map,
         * return to the beginning if moving down.
         */
        protected void jump(int n)
        {
            // Map iterators only move forward, so moving back restarts from the first entry. For
            // example, going from idx 5 to jump(2) restarts and skips 2 entries.
            if (idx > n-1) { // Go back to the beginning
                i = entrySet().iterator();
                idx = -1;
            }

            for (int k = idx+1; k<n; ++k) i.next();
                // Leaves idx at n-1 so the next call to next returns element n.
                idx = n -1;
        }

        public boolean hasNext()
        {
            return i.hasNext();
        }

        public Object next()
        {
            lastReturned = ++idx;
            return ((Map.Entry)i.next()).getValue();
        }

        public void remove()
        {
            if (lastReturned < 0) throw new IllegalStateException();
            // After previous, i stands before the value returned: step over it first.
            if (lastReturned > idx) i.next();
            i.remove();
            idx = lastReturned - 1;
            lastReturned = -1;
        }

        public int nextIndex()
        {
            return(idx+1);
        }

        public int previousIndex()
        {
            // One less than nextIndex(): the index of the value next() returned last.
            return(idx);
        }

        public boolean hasPrevious()
        {
            return idx>=0;
        }

        public Object previous()
        {
            // Rewalks the map from the start twice, to read the value at idx and to move the
            // cursor back before it, so each call costs time proportional to the position.
            if (!hasPrevious()) throw new NoSuchElementException();
            int n = idx;
            jump(n);
            Object o = next();
            jump(n);
            lastReturned = n;
            return o;
        }

        public void add(Object o)
        {
            throw new UnsupportedOperationException("Method add() is not implemented.");
        }

        public void set(Object o)
        {
            throw new UnsupportedOperationException("Method set() is not implemented.");
        }

    }
}
