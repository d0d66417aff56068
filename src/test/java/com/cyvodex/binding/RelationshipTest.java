/*
 * Checks RelationshipObject, filled with Person objects, and WrapperMap's list view over an
 * ArrayOfDataTypes. Before each test, a fresh relationship is created with %New. In these
 * collections, get takes 1-based keys, while indexOf and lastIndexOf give 0-based positions. A new
 * relation takes the next key, and keys that were removed are not reused.
 */
package com.cyvodex.binding;

import com.cyvodex.jdbc.IRIS;
import com.cyvodex.jdbc.IRISConnection;
import com.cyvodex.jdbc.IRISObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class RelationshipTest extends DatabaseCase {
    /**
     * Recreated before each test, so every test starts with an empty relationship.
     */
    RelationshipObject members;

    @BeforeEach
    void open() throws SQLException {
        IRIS iris = IRIS.createIRIS((IRISConnection) db.getConnection());
        members = new RelationshipObject((IRISObject) iris.classMethodObject(RelationshipObject.getIRISClassName(), "%New"), db);
    }

    @Test
    void relatesAndFindsMembers() throws SQLException {
        Person ada = new Person(db, "Ada");
        Person bea = new Person(db, "Bea");
        Person cy = new Person(db, "Cy");
        members.insert(ada);
        assertTrue(members.add(bea));
        assertTrue(members.addAll(List.of(cy)));
        assertEquals(3, members.size());
        // get takes the 1-based key: ada is at 1 and cy is at 3.
        assertEquals(ada, members.get(1));
        assertEquals(cy, members.get(3));
        assertEquals(List.of(ada, bea, cy), members.asList());
        List<Object> walked = new ArrayList<>();
        members.iterator().forEachRemaining(walked::add);
        assertEquals(List.of(ada, bea, cy), walked);
        assertTrue(members.contains(bea));
        // indexOf is 0-based, so bea, the second member, is at 1.
        assertEquals(1, members.indexOf(bea));

        // _find returns the key as text, the same before and after bea is saved; a plain string is
        // not a member, so it gives null.
        assertEquals("2", members._find(bea));
        bea.save();
        assertEquals("2", members._find(bea));
        assertNull(members._find("Bea"));

        // Relating a member that is already present does not add it again: the size stays 3.
        members._relate(bea);
        assertEquals(3, members.size());
        members._unRelate(bea);
        assertEquals(2, members.size());
        assertNull(members._find(bea));
        assertFalse(members.contains(bea));
        members._relate(bea);
        // Keys are not reused: after key 2 was removed, bea returns under key 4, following keys 1
        // and 3.
        assertEquals(bea, members.get(4));
    }

    @Test
    void refusesWhatIsNoMember() {
        // add returns false for null and for a non-Person value, insert of null throws, and
        // positional add is unsupported; none of these changes the size.
        assertFalse(members.add(null));
        assertFalse(members.add("Ada"));
        assertThrows(NullPointerException.class, () -> members.insert(null));
        assertThrows(UnsupportedOperationException.class, () -> members.add(0, "x"));
        assertEquals(0, members.size());
    }

    @Test
    void listIteratorAddInserts() throws SQLException {
        Person ada = new Person(db, "Ada");
        // Adding through the list iterator inserts the person into the relationship itself.
        members.asList().listIterator().add(ada);
        assertEquals(List.of(ada), members.asList());
    }

    @Test
    void valuesListWalksBothWaysAndReadsTheMapAsItIs() throws SQLException {
        List<Person> people = List.of(new Person(db, "Ada"), new Person(db, "Bea"), new Person(db, "Cy"), new Person(db, "Di"));
        for (Person p : people) members.insert(p);
        List list = members.asList();
        // Each person appears once, so lastIndexOf gives its 0-based position: Di at 3 and Ada at
        // 0.
        assertEquals(3, list.lastIndexOf(people.get(3)));
        assertEquals(0, list.lastIndexOf(people.get(0)));
        List<Object> backwards = new ArrayList<>();
        for (ListIterator it = list.listIterator(list.size()); it.hasPrevious(); ) backwards.add(it.previous());
        assertEquals(List.of(people.get(3), people.get(2), people.get(1), people.get(0)), backwards);

        ArrayOfDataTypes array = new ArrayOfDataTypes(db);
        // The list is taken before the map is filled, yet it shows later puts, so it reads the map
        // live rather than a copy.
        List values = new WrapperMap(array).valuesAsList();
        array.putAll(Map.of("a", 1, "b", 2, "c", 3));
        // Index 1 holds b's value: first 2, then 20 after the put.
        assertEquals(2, values.get(1));
        array.put("b", 20);
        assertEquals(20, values.get(1));

        // Trace: next gives 1 and then 2; remove drops 2, so nextIndex falls back to 1. A second
        // remove without a move throws. previous then gives 1, and removing it leaves only 3.
        ListIterator it = values.listIterator();
        it.next();
        assertTrue(it.hasPrevious());
        it.next();
        it.remove();
        assertEquals(1, it.nextIndex());
        assertThrows(IllegalStateException.class, it::remove);
        assertEquals(1, it.previous());
        it.remove();
        assertEquals(List.of(3), values);
    }
}
