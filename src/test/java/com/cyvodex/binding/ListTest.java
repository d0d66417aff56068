/*
 * Checks ListOfDataTypes and ListOfObjects as java.util.List views of server lists, how values
 * keep their Java types on the way back, and how ClassnameMap rebuilds collections stored in
 * properties. List method positions start at 0, while _find reports server positions that start at
 * 1.
 */
package com.cyvodex.binding;

import com.cyvodex.jdbc.IRISConnection;
import com.cyvodex.jdbc.IRISObject;
import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ListTest extends DatabaseCase {
    @Test
    void listOfDataTypesWorksAsAList() throws SQLException {
        ListOfDataTypes list = new ListOfDataTypes(db);
        list.add("b");
        list.add("d");
        list.add(0, "a");
        list.add(2, "c");
        // Inserting at 0 and then at 2 turns b,d into a,b,c,d.
        assertEquals(List.of("a", "b", "c", "d"), list);
        assertEquals("b", list.set(1, "B"));
        assertEquals(1, list.indexOf("B"));
        assertEquals(-1, list.indexOf("z"));
        assertEquals("c", list.remove(2));
        assertEquals(3, list.size());
        // For data types, get at the size returns null; the object list below throws there
        // instead.
        assertNull(list.get(3));
        assertTrue(list.addAll(List.of("e", "f")));
        // addAll reports false when nothing was added.
        assertFalse(list.addAll(List.of()));
        assertEquals(List.of("a", "B", "d", "e", "f"), list);
        assertThrows(RuntimeException.class, () -> list.set(9, "x"));
        list.clear();
        assertEquals(0, list.size());
        // _className(true) gives the full server class name.
        assertEquals("%Library.ListOfDataTypes", new ListOfDataTypes((IRISConnection) db.getConnection())._className(true));
    }

    @Test
    void elementsComeBackAsTheTypesWritten() throws SQLException {
        Object[] values = {42, new BigDecimal("2.5"), Date.valueOf("2020-05-17"), Time.valueOf("07:08:09"),
                Timestamp.valueOf("2021-01-02 03:04:05.678")};
        for (Object value : values) {
            ListOfDataTypes list = new ListOfDataTypes(db);
            list.add(value);
            Object back = list.get(0);
            assertEquals(value.getClass(), back.getClass());
            // Each value comes back with its class and text, so 2.5 stays a BigDecimal and the
            // timestamp keeps its .678 fraction.
            assertEquals(value.toString(), back.toString());
            assertEquals(0, list.indexOf(value));
        }
    }

    @Test
    void listOfObjectsHoldsProjectedObjects() throws SQLException {
        ListOfObjects list = new ListOfObjects(db);
        Person ada = new Person(db, "Ada");
        Person bea = new Person(db, "Bea");
        list.add(ada);
        list.add(bea);
        Object first = list.get(0);
        assertTrue(first instanceof Person);
        assertEquals(ada, first);
        assertSame(db, ((Person) first).getDatabase());

        // Only saved objects can be found, by the object or by its Oid.
        assertNull(list._find(ada, 0));
        assertEquals(-1, list.indexOf(ada));
        bea.save();
        assertEquals(1, list.indexOf(bea));
        // bea is element 1 by indexOf but position 2 by _find, which counts from 1.
        assertEquals(2, list._find(bea.getOid(), 0));
        // The start position is excluded: searching after 2 finds nothing.
        assertNull(list._find(bea.getOid(), 2));
        assertThrows(RuntimeException.class, () -> list.indexOf("Bea"));

        Person cy = new Person(db, "Cy");
        assertEquals(ada, list.set(0, cy));
        assertEquals("Cy", ((Person) list.get(0)).getName());
        assertEquals(bea, list.remove(1));
        assertEquals(1, list.size());
        // At index 1, equal to the size, the object list throws.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> list.get(1));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> list.remove(5));
        assertEquals("%RegisteredObject", list.getElementType());
        // A list rebuilt from an existing proxy keeps the element type.
        assertEquals("%RegisteredObject", new ListOfObjects(list.getProxy()).getElementType());
    }

    @Test
    void collectionsInPropertiesComeBackAsTheirClasses() throws SQLException {
        Person p = new Person(db, "Dee");
        ListOfDataTypes tags = new ListOfDataTypes(db);
        tags.add("x");
        p.getProxy().set("Tags", tags.getProxy());
        p.getProxy().set("Friends", new ListOfObjects(db).getProxy());
        p.getProxy().set("Scores", new ArrayOfDataTypes(db).getProxy());
        p.getProxy().set("Homes", new ArrayOfObjects(db).getProxy());

        ClassnameMap map = ClassnameMap.getInstance();
        // The map picks the Java class from the server object's class, with or without a Database
        // passed in.
        Object back = map.constructJavaInstance((IRISObject) p.getField("Tags"), db);
        assertTrue(back instanceof ListOfDataTypes);
        assertEquals(List.of("x"), back);
        assertTrue(map.constructJavaInstance((IRISObject) p.getField("Friends")) instanceof ListOfObjects);
        assertTrue(map.constructJavaInstance((IRISObject) p.getField("Scores")) instanceof ArrayOfDataTypes);
        assertTrue(map.constructJavaInstance((IRISObject) p.getField("Homes")) instanceof ArrayOfObjects);
        // A null proxy gives null.
        assertNull(map.constructJavaInstance(null));
    }
}
