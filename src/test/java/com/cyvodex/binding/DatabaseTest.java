/*
 * Covers the ways to obtain an IRISDatabase, its count of open objects per connection, closing,
 * and refusal of a JDBC connection that is not an IRIS one.
 */
package com.cyvodex.binding;

import com.cyvodex.jdbc.IRISConnection;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import static org.junit.jupiter.api.Assertions.*;

class DatabaseTest {
    static final String URL = "jdbc:IRIS://localhost:1972/TEST";

    @Test
    void connectsByUrlAndWrapsAnOpenConnection() throws SQLException {
        Database db = IRISDatabase.getDatabase(URL, "_SYSTEM", "SYS");
        Database noUser = IRISDatabase.getDatabase(URL);
        assertTrue(db.getConnection() instanceof IRISConnection);
        assertTrue(noUser.getConnection() instanceof IRISConnection);

        Database wrapped = IRISDatabase.getDatabase(db.getConnection());
        // Wrapping an open connection reuses it rather than opening another.
        assertSame(db.getConnection(), wrapped.getConnection());

        assertTrue(db.isOpen());
        Person ada = new Person(db, "Ada");
        new Person(db, "Bea");
        // Each new Person counts as an open object on its own Database.
        assertEquals(2, db.getNumberOfOpenObjects());
        ada.save();
        Persistent._open(noUser, ada.getOid());
        // Opening on noUser counts there, not on db.
        assertEquals(1, noUser.getNumberOfOpenObjects());
        db.closeObject(ada.getOref());
        assertEquals(1, db.getNumberOfOpenObjects());

        db.close();
        assertTrue(db.getConnection().isClosed());
        assertFalse(db.isOpen());
        noUser.close();
    }

    @Test
    void refusesAConnectionOfAnotherKind() throws SQLException {
        try (Connection other = DriverManager.getConnection("jdbc:h2:mem:other")) {
            // A connection from another driver, here in-memory H2, is rejected with SQLException.
            assertThrows(SQLException.class, () -> IRISDatabase.getDatabase(other));
        }
    }
}
