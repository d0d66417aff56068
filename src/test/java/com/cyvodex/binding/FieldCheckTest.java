/*
 * Checks that checkAllFieldsValid calls the check method of each listed field, given either a
 * Database or a raw connection, and names the missing method when one is absent.
 */
package com.cyvodex.binding;

import com.cyvodex.jdbc.IRISConnection;
import com.cyvodex.jdbc.IRISObject;
import org.junit.jupiter.api.Test;

import java.sql.SQLException;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class FieldCheckTest {
    /** A projected class whose field list names a field it has no check method for. */
    public static class Broken extends Persistent {
        public Broken(IRISObject irisObject) {
            super(irisObject);
        }

        public static String[] getFieldList() {
            return new String[] {"Missing"};
        }
    }

    @Test
    void callsTheCheckOfEachListedField() throws SQLException {
        Database db = IRISDatabase.getDatabase(DatabaseTest.URL);
        IRISConnection conn = (IRISConnection) db.getConnection();
        // Person.checked collects the names each check records; clearing it makes the counts below
        // start at zero.
        Person.checked.clear();
        RegisteredObject.checkAllFieldsValid(db, Person.IRIS_CLASS_NAME, Person.class);
        assertEquals(List.of("Name", "%Concurrency"), Person.checked);
        RegisteredObject.checkAllFieldsValid(conn, Person.IRIS_CLASS_NAME, Person.class);
        // The second pass appends the same two names, giving 4.
        assertEquals(4, Person.checked.size());

        RuntimeException e = assertThrows(RuntimeException.class,
                () -> RegisteredObject.checkAllFieldsValid(conn, "Sample.Broken", Broken.class));
        assertTrue(e.getMessage().contains("checkMissingValid"), e.getMessage());

        SerialObject.checkAllFieldsValid(conn);
        SerialObject.checkAllFieldsValid(db);
        db.close();
    }
}
