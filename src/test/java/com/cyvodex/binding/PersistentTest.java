/*
 * Tests saving, opening, deleting, concurrency, reload, index building and saveAllObjects on
 * Persistent objects. Each test uses db from DatabaseCase and a second Database, other, so it can
 * tell an object loaded from saved data apart from one a connection already holds.
 */
package com.cyvodex.binding;

import com.cyvodex.jdbc.IRISList;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.sql.SQLException;

import static org.junit.jupiter.api.Assertions.*;

class PersistentTest extends DatabaseCase {
    /** A second connection, which has none of db's objects open. */
    Database other;

    @BeforeEach
    void open() throws SQLException {
        // JUnit runs the superclass's @BeforeEach first, so db is open before other.
        other = IRISDatabase.getDatabase(DatabaseTest.URL);
    }

    @AfterEach
    void close() throws SQLException {
        other.close();
    }

    @Test
    void savesOpensAndDeletes() throws SQLException {
        Person p = new Person(db, "Ada");
        p.getProxy().set("Age", 36);
        // Before the first save there is no Oid, and the id prints as empty.
        assertNull(p.getOid());
        assertNull(p._oid());
        assertEquals("", p.getId().toString());
        assertEquals("", p._id().toString());

        // save returns 1, after which the Oid names the class and the new id.
        assertEquals(1, p.save());
        Oid oid = p.getOid();
        assertEquals("Sample.Person", oid.getClassName());
        assertEquals(p.getId(), oid.getId());
        assertEquals(oid, p._oid());
        assertEquals(oid.toString(), p.get__OID());
        p.setName("Ada L.");
        p._save();

        // Another connection builds the object from what was saved.
        RegisteredObject opened = Persistent._open(other, oid);
        assertEquals("Ada L.", opened.getString("Name"));
        // Age is read through getString, so 36 comes back as text.
        assertEquals("36", opened.getString("Age"));
        assertEquals("Ada L.", Persistent.open((com.cyvodex.jdbc.IRISConnection) other.getConnection(), oid, 4).getString("Name"));
        // On the connection that has it open, the same object comes back.
        assertEquals(p.getProxy(), Persistent._open(db, oid).getProxy());
        assertEquals(p.getProxy(), Persistent.open(db, oid, 1).getProxy());

        assertTrue(Persistent.exists(db, oid));
        assertTrue(Persistent._exists(other, oid));
        Persistent._delete(db, oid);
        assertFalse(Persistent.exists(db, oid));
        // Deleting an id that is gone throws.
        assertThrows(RuntimeException.class, () -> Persistent._delete(db, oid));

        Person q = new Person(db, "Bea");
        q.save(false);
        Persistent._delete(db, q.getOid(), 1);
        Person r = new Person(db, "Cy");
        r.save();
        Oid rOid = r.getOid();
        r.delete();
        assertFalse(Persistent._exists(db, rOid));
    }

    @Test
    void openingAnUnknownIdThrowsTheServerText() {
        Oid unknown = new Oid("999999", "Sample.Person");
        RuntimeException e = assertThrows(RuntimeException.class, () -> Persistent._open(db, unknown));
        assertTrue(e.getMessage().contains("999999"), e.getMessage());
        // An Oid with no class name cannot be opened.
        assertThrows(RuntimeException.class, () -> Persistent.open(db, new Oid("1"), 0));
    }

    @Test
    void concurrencyReloadAndIndices() throws SQLException {
        Person p = new Person(db, "Dee");
        p.save();
        Persistent opened = (Persistent) Persistent.open(other, p.getOid(), 2);
        // The concurrency passed to open is reported back as a string and follows upgrade and
        // downgrade.
        assertEquals("2", opened.get_Concurrency());
        opened._upgradeConcurrency(4);
        assertEquals("4", opened.get_Concurrency());
        opened._downgradeConcurrency(Integer.valueOf(1));
        assertEquals("1", opened.get_Concurrency());

        p.setName("Changed");
        assertEquals(1, p._isModified());
        // _reload drops the unsaved name and clears the modified flag; a never-saved object has
        // nothing to reload and throws.
        p._reload();
        assertEquals("Dee", p.getName());
        assertEquals(0, p._isModified());
        assertThrows(RuntimeException.class, () -> new Person(db)._reload());

        Persistent._buildIndices(db);
        IRISList indices = new IRISList();
        indices.add("NameIdx");
        Persistent._buildIndices(db, indices);
    }

    @Test
    void saveAllObjectsSavesModifiedOpenObjects() throws SQLException {
        Person p = new Person(db, "Eve");
        p.save();
        p.setName("Eve B.");
        Person friend = new Person(db, "Fay");
        p.getProxy().set("Friend", friend.getProxy());
        // One call saves the modified p and the new friend reachable through its Friend property,
        // which then exists on the server.
        db.saveAllObjects();

        RegisteredObject opened = Persistent._open(other, p.getOid());
        assertEquals("Eve B.", opened.getString("Name"));
        assertTrue(Persistent.exists(db, friend.getOid()));
        // The Friend property comes back as a proxy, wrapped in RegisteredObject to read its
        // fields.
        assertEquals("Fay", new RegisteredObject((com.cyvodex.jdbc.IRISObject) opened.getField("Friend")).getString("Name"));
    }
}
