/*
 * Checks StatusCode built locally from a number and from the bytes a failed server call returns,
 * reading the error code and text through a connection.
 */
package com.cyvodex.binding;

import com.cyvodex.jdbc.IRISConnection;
import org.junit.jupiter.api.Test;

import java.sql.SQLException;

import static org.junit.jupiter.api.Assertions.*;

class StatusCodeTest {
    @Test
    void buildsStatusesFromCodes() {
        assertFalse(new StatusCode(0).isError());
        // Code 0 means success and is encoded as the single byte '1'.
        assertArrayEquals(new byte[] {'1'}, new StatusCode(0).getBytes());
        StatusCode error = new StatusCode(5);
        assertTrue(error.isError());
        // An error is '0', a space, and the code in four bytes, here 0, 0, 0, 5.
        assertArrayEquals(new byte[] {'0', ' ', 0, 0, 0, 5}, error.getBytes());
        assertEquals(5, error.getCode());
    }

    @Test
    void readsCodeAndTextOfAServerStatus() throws SQLException {
        Database db = IRISDatabase.getDatabase(DatabaseTest.URL);
        IRISConnection conn = (IRISConnection) db.getConnection();
        RegisteredObject obj = new RegisteredObject(db);

        // Invoking a missing method returns a failed status as bytes instead of throwing.
        byte[] failed = (byte[]) obj.getProxy().invoke("NoSuchMethod");
        StatusCode error = new StatusCode(failed, conn);
        assertTrue(error.isError());
        assertNotEquals(0, error.getCode());
        // The text must contain the code after '#' and also the method name.
        assertTrue(error.getText().contains("#" + error.getCode()));
        assertTrue(error.getText().contains("NoSuchMethod"));

        // Success bytes read back give code 0 and empty text.
        StatusCode ok = new StatusCode(new StatusCode(0).getBytes(), conn);
        assertFalse(ok.isError());
        assertEquals(0, ok.getCode());
        assertEquals("", ok.getText());
        db.close();
    }
}
