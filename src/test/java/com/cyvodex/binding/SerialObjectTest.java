/*
 * Checks SerialObject. Its Oid and its several serialized forms must agree as text, and _open must
 * rebuild a distinct object with the same values from an Oid. _getSwizzleObject must write the Oid
 * text into an IRISReference, and _logicalToOdbc and _odbcToLogical must convert between a list
 * and comma-separated text.
 */
package com.cyvodex.binding;

import com.cyvodex.jdbc.IRISList;
import org.junit.jupiter.api.Test;

import java.sql.SQLException;

import static org.junit.jupiter.api.Assertions.*;

class SerialObjectTest extends DatabaseCase {
    @Test
    void serializesAndOpensAgain() throws SQLException {
        SerialObject address = new SerialObject(db);
        address.getProxy().set("City", "Paris");
        address.getProxy().set("Zip", 75001);

        Oid oid = address.getOid();
        assertEquals("%Library.SerialObject", oid.getClassName());
        IRISList serialized = (IRISList) address.serialize();
        // Three forms must give the Oid's text: serialize itself, the first element of serialize2,
        // and the bytes of serialize(null, null) read back as a String.
        assertEquals(oid.toString(), serialized.toString());
        assertEquals(serialized.toString(), ((IRISList) address.serialize2()).getList(0).toString());
        assertEquals(serialized.toString(), new String(address.serialize(null, null)));

        RegisteredObject opened = SerialObject._open(db, oid);
        // _open yields a new wrapper rather than the original one, with Zip read back as a Long.
        assertNotEquals(address, opened);
        assertEquals("Paris", opened.getString("City"));
        assertEquals(75001L, opened.getField("Zip"));
        // An Oid whose text is not a list must fail to open.
        assertThrows(RuntimeException.class, () -> SerialObject._open(db, new Oid("not a list", "")));
    }

    @Test
    void swizzlesIntoAReference() throws SQLException {
        SerialObject address = new SerialObject(db, "init");
        address.getProxy().set("City", "Oslo");
        address._getSwizzleObject();
        address._getSwizzleObject(0);
        // Starts with a null value; the three-argument _getSwizzleObject is expected to fill it
        // with the Oid text.
        IRISReference oidRef = new IRISReference(null);
        address._getSwizzleObject(0, oidRef);
        assertEquals(address.getOid().toString(), oidRef.getValue());
    }

    @Test
    void convertsBetweenLogicalAndOdbc() throws SQLException {
        IRISList list = new IRISList();
        list.add("a");
        list.add(2);
        // The list of "a" and 2 becomes "a,2", and "x,y" converted to logical form and back is
        // unchanged; with no argument, both methods give an empty string.
        assertEquals("a,2", SerialObject._logicalToOdbc(db, list.toString()));
        assertEquals("x,y", SerialObject._logicalToOdbc(db, SerialObject._odbcToLogical(db, "x,y")));
        assertEquals("", SerialObject._logicalToOdbc(db));
        assertEquals("", SerialObject._odbcToLogical(db));
    }
}
