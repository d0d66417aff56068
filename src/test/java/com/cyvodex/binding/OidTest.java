/*
 * Pins Oid and Id equality, hashing and ordering, and Oid round trips through text and bytes.
 */
package com.cyvodex.binding;

import org.junit.jupiter.api.Test;

import java.sql.SQLException;

import static org.junit.jupiter.api.Assertions.*;

class OidTest {
    @Test
    void comparesByClassAndId() throws SQLException {
        Oid text = new Oid("5", "Sample.Person");
        // An int id and its string form give equal Oids with equal hashes and compareTo of 0.
        Oid number = new Oid(5, "Sample.Person");
        assertEquals("Sample.Person", text.getClassName());
        assertEquals(new Id(5), number.getId());
        assertEquals("5", number.toIdString());
        assertEquals(text, number);
        assertEquals(text.hashCode(), number.hashCode());
        assertEquals(0, text.compareTo(number));
        assertEquals(new Oid(new Id("5"), "Sample.Person"), text);
        // An Oid without a class name differs from one with it; a single string argument means an
        // empty class name.
        assertNotEquals(new Oid(5), number);
        assertNotEquals(new Oid("6", "Sample.Person"), text);
        // Ids compare as text, so 10 sorts before 9; with equal ids the class name decides.
        assertTrue(new Oid("10", "A").compareTo(new Oid("9", "A")) < 0);
        assertTrue(new Oid("1", "A").compareTo(new Oid("1", "B")) < 0);
        assertEquals(new Oid("abc"), new Oid("abc", ""));
    }

    @Test
    void roundTripsThroughTextAndBytes() throws SQLException {
        // The cases include an Oid with no class and an id holding a backslash and a non-ASCII
        // letter.
        for (Oid oid : new Oid[] {new Oid("5", "Sample.Person"), new Oid(7), new Oid("é\\x", "")}) {
            Oid back = Oid.fromString(oid.toString());
            assertEquals(oid, back);
            assertEquals(oid.toIdString(), back.toIdString());
            assertEquals(oid, new Oid(oid.toString().getBytes()));
        }
        assertNull(Oid.fromString(null).toString());
        assertTrue(new Oid((byte[]) null).undefined());
    }

    @Test
    void idsCompareAsText() {
        assertEquals(new Id(5), new Id("5"));
        // Id equals a plain String; the reverse, String.equals on an Id, would be false.
        assertEquals(new Id("5"), "5");
        assertEquals(new Id("5").hashCode(), new Id(5).hashCode());
        assertTrue(new Id("10").compareTo(new Id("9")) < 0);
        assertNotEquals(new Id("5"), null);
    }
}
