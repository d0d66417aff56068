/*
 * Checks RegisteredObject wrappers over server %Library.RegisteredObject instances, using the db
 * supplied by DatabaseCase. The tests cover class and package names, the modified flag, field
 * access and cloning, ancestry through _isA, equality of two wrappers over one proxy, and closing
 * an object by its oref through the database.
 */
package com.cyvodex.binding;

import org.junit.jupiter.api.Test;

import java.sql.SQLException;

import static org.junit.jupiter.api.Assertions.*;

class RegisteredObjectTest extends DatabaseCase {
    @Test
    void describesAndClonesItself() throws SQLException {
        RegisteredObject obj = new RegisteredObject(db);
        assertEquals("RegisteredObject", obj._className());
        assertEquals("%Library.RegisteredObject", obj._className(true));
        assertEquals("%Library", obj._packageName());
        // A new, never-saved object is expected to have an empty OID and to report 0 for modified.
        assertEquals("", obj.get__OID());
        assertEquals(0, obj._isModified());

        obj.getProxy().set("Name", "Ada");
        obj.getProxy().set("Age", 36);
        // Setting a field through the proxy marks the object as modified.
        assertEquals(1, obj._isModified());
        obj._normalizeObject();
        obj._validateObject();
        obj._validateObject(1);
        assertEquals("Ada", obj.getString("Name"));
        // Age was set as an int but comes back from getField as a Long; in the clone, getString
        // gives it as the text "36".
        assertEquals(36L, obj.getField("Age"));

        RegisteredObject clone = obj.constructClone();
        // The clone is a separate server object, so it is not equal to the original even though it
        // carries the same field values.
        assertNotEquals(obj, clone);
        assertEquals("Ada", clone.getString("Name"));
        assertEquals("36", clone.getString("Age"));

        assertEquals("RegisteredObject", new RegisteredObject(db, "init")._className());
    }

    @Test
    void isAFollowsTheClassTree() throws SQLException {
        assertEquals(1, RegisteredObject._isA(db, "%Library.RegisteredObject"));
        // The short form %RegisteredObject names the same class; %Library.Persistent is not an
        // ancestor, so it gives 0.
        assertEquals(1, RegisteredObject._isA(db, "%RegisteredObject"));
        assertEquals(0, RegisteredObject._isA(db, "%Library.Persistent"));
    }

    @Test
    void wrappersOfOneProxyAreEqual() throws SQLException {
        RegisteredObject obj = new RegisteredObject(db);
        RegisteredObject same = new RegisteredObject(obj.getProxy(), db);
        // Equality and hash code follow the wrapped proxy, so a freshly created object is not
        // equal.
        assertEquals(obj, same);
        assertEquals(obj.hashCode(), same.hashCode());
        assertNotEquals(obj, new RegisteredObject(db));
    }

    @Test
    void closeObjectClosesItOnce() throws SQLException {
        RegisteredObject obj = new RegisteredObject(db);
        int oref = obj.getOref();
        assertTrue(oref > 0);
        db.closeObject(oref);
        assertTrue(obj.isClosed());
        assertThrows(RuntimeException.class, obj::_className);
        // Closing the same oref a second time is expected not to throw.
        db.closeObject(oref);
    }
}
