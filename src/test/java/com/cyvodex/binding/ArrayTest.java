/*
 * Checks that ArrayOfDataTypes and ArrayOfObjects behave as java.util.Map views of a server array,
 * each test on the fresh Database from DatabaseCase. Beyond the Map contract it pins the key order
 * the server imposes, the _first, _next and _previous walks that move an IRISReference key in
 * place, iterator removal, and how _find locates stored objects.
 */
package com.cyvodex.binding;

import org.junit.jupiter.api.Test;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class ArrayTest extends DatabaseCase {
    @Test
    void arrayOfDataTypesWorksAsAMap() throws SQLException {
        ArrayOfDataTypes array = new ArrayOfDataTypes(db);
        assertNull(array.put("b", 2));
        // Map.of gives no iteration order, so the order asserted below comes from the array, not
        // from insertion.
        array.putAll(Map.of("c", 3, "a", 1, "10", 10, "9", 9));
        // put returns the replaced value, here 2, and null for a new key.
        assertEquals(2, array.put("b", 20));
        assertEquals(20, array.get("b"));
        assertEquals("java.lang.Integer", array.getValueType());
        assertTrue(array.containsKey("a"));
        assertFalse(array.containsKey("z"));
        assertTrue(array.containsValue(3));
        assertFalse(array.containsValue(4));
        assertEquals(5, array.size());

        // Numeric keys sort by value, before text keys.
        assertEquals(List.of("9", "10", "a", "b", "c"), new ArrayList<>(array.keySet()));
        List<Object> values = new ArrayList<>();
        for (Object e : array.entrySet()) values.add(((Map.Entry) e).getValue());
        // Values follow key order: 9, 10, then a=1, b=20, c=3.
        assertEquals(List.of(9, 10, 1, 20, 3), values);

        assertEquals(1, array.remove("a"));
        // Removing a key that is already gone returns null rather than throwing.
        assertNull(array.remove("a"));
        array.clear();
        assertTrue(array.isEmpty());

        array.put("d", Date.valueOf("2022-02-22"));
        assertEquals(Date.valueOf("2022-02-22"), array.get("d"));
    }

    @Test
    void walksKeysBothWays() throws SQLException {
        ArrayOfDataTypes array = new ArrayOfDataTypes(db);
        array.putAll(Map.of("a", "A", "b", "B", "c", "C"));
        assertEquals("a", array._first());
        assertEquals("b", array._next("a"));
        // The empty string marks both ends: _next past the last key returns it, _next from it
        // starts at the first key, and _previous treats null the same way.
        assertEquals("", array._next("c"));
        assertEquals("a", array._next(""));
        assertEquals("c", array._previous(null));
        assertEquals("a", array._previous("b"));

        // The reference carries the current key in and the new key out; from null, _getFirst lands
        // on a.
        IRISReference key = new IRISReference(null);
        assertEquals("A", array._getFirst(key));
        assertEquals("a", key.getValue());
        assertEquals("B", array._getNext(key));
        assertEquals("b", key.getValue());
        assertEquals("A", array._getPrevious(key));
        // Stepping back from a runs off the start, giving null and an empty key, so the next
        // _getPrevious wraps to the last entry, C.
        assertNull(array._getPrevious(key));
        assertEquals("", key.getValue());
        assertEquals("C", array._getPrevious(key));
    }

    @Test
    void iteratorRemovesOnce() throws SQLException {
        ArrayOfDataTypes array = new ArrayOfDataTypes(db);
        array.putAll(Map.of("a", 1, "b", 2));
        Iterator keys = array.keySet().iterator();
        // Calling remove before next, or twice after one next, throws as the Iterator contract
        // requires.
        assertThrows(IllegalStateException.class, keys::remove);
        assertEquals("a", keys.next());
        keys.remove();
        assertThrows(IllegalStateException.class, keys::remove);
        assertEquals(List.of("b"), new ArrayList<>(array.keySet()));

        Iterator entries = array.entrySet().iterator();
        entries.next();
        entries.remove();
        assertThrows(IllegalStateException.class, entries::remove);
        assertTrue(array.isEmpty());
    }

    @Test
    void arrayOfObjectsHoldsProjectedObjects() throws SQLException {
        ArrayOfObjects array = new ArrayOfObjects(db);
        Person ada = new Person(db, "Ada");
        Person bea = new Person(db, "Bea");
        array.put("home", ada);
        array.putAll(Map.of("work", bea));
        Object home = array.get("home");
        assertTrue(home instanceof Person);
        assertEquals(ada, home);
        assertNull(array.get("nowhere"));
        assertTrue(array.containsKey("work"));

        // Unsaved objects are found by the object, saved ones by their Oid.
        assertTrue(array.containsValue(ada));
        // ada is unsaved, so it is matched as the object itself.
        assertEquals("home", array._find(ada));
        bea.save();
        assertEquals("work", array._find(bea));
        // Once saved, bea is found both by the object and by its Oid.
        assertEquals("work", array._find(bea.getOid()));
        assertNull(array._find(new Oid("999999", "Sample.Person")));
        // A plain string is not an object reference, so _find throws instead of returning null.
        assertThrows(RuntimeException.class, () -> array._find("Ada"));

        List<Object> walked = new ArrayList<>();
        for (Object e : array.entrySet()) walked.add(((Map.Entry) e).getValue());
        assertEquals(List.of(ada, bea), walked);
        IRISReference key = new IRISReference("home");
        // From home the next entry is work, and _getPrevious moves the key back to home.
        assertEquals(bea, array._getNext(key));
        assertEquals(ada, array._getPrevious(key));

        assertEquals(bea, array.remove("work"));
        assertEquals(1, array.size());
        // The element type stays %RegisteredObject, while the value type can be set to a class
        // name.
        assertEquals("%RegisteredObject", array.getElementType());
        array.setValueType("Sample.Person");
        assertEquals("Sample.Person", array.getValueType());
        array.clear();
        assertEquals(0, array.size());
    }
}
