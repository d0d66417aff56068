/*
 * Exercises server binary streams through the package's own OutputStream and InputStream, which
 * add seek, tell, mark, rewind and read(n) to the usual byte calls, and through the underscore
 * methods. An IRISReference passed to a read carries the length asked for and comes back holding
 * the length read. Further tests cover saving and reopening by id or Oid, copying, attributes, and
 * device transfer through System.in and System.out.
 */
package com.cyvodex.binding;

import com.cyvodex.jdbc.IRISConnection;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.SQLException;
import java.sql.Timestamp;

import static org.junit.jupiter.api.Assertions.*;

class BinaryStreamTest extends DatabaseCase {
    /**
     * Byte i is i*7 cut to eight bits; for i=40, 280 becomes 24.
     */
    static byte[] bytes(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (i * 7);
        return b;
    }

    @Test
    void writesAndReadsBytesThroughJavaStreams() throws SQLException, IOException {
        GlobalBinaryStream stream = new GlobalBinaryStream(db);
        OutputStream out = stream.getOutputStream();
        out.write(0xFF);
        out.write(new byte[] {(byte) 0x80, 1});
        out.write(bytes(70000), 0, 70000);
        out.write(new byte[] {9, 8, 7, 6}, 1, 2);
        out.close();
        // 1 + 2 + 70000 + 2 gives 70005; the last write takes two bytes from offset 1, namely 8
        // and 7.
        assertEquals(70005, stream._sizeGet());

        InputStream in = stream.getInputStream();
        assertEquals(70005, in.available());
        // Single reads return 0 to 255, so 0xFF comes back unsigned and -1 only means end of
        // stream.
        assertEquals(0xFF, in.read());
        assertEquals(0x80, in.read());
        assertEquals(1, in.read());
        byte[] big = new byte[70000];
        assertEquals(70000, in.read(big, 0, 70000));
        assertArrayEquals(bytes(70000), big);
        // read(n) returns only what is left, the two bytes 8 and 7, in an array of that length.
        assertArrayEquals(new byte[] {8, 7}, in.read(5));
        assertEquals(-1, in.read());
        assertEquals(-1, in.read(new byte[4], 0, 4));
        assertEquals(70005, in.tell());

        // The mark sits on the 0x80 byte at 1; skipping 2 reaches 3 with 70002 left, and reset
        // returns to 1.
        in.seek(1);
        in.mark(0);
        assertEquals(2, in.skip(2));
        assertEquals(3, in.tell());
        assertEquals(70002, in.available());
        in.reset();
        assertEquals(0x80, in.read());
        in.rewind();
        assertEquals(0, in.tell());
        assertEquals(0xFF, in.read());
        assertEquals(0, in.read(new byte[1], 0, 0));
        // Offset 1 plus length 2 runs past a two-byte buffer; the write check below still applies
        // after out was closed.
        assertThrows(IndexOutOfBoundsException.class, () -> in.read(new byte[2], 1, 2));
        assertThrows(NullPointerException.class, () -> in.read(null, 0, 1));
        assertThrows(IndexOutOfBoundsException.class, () -> out.write(new byte[2], -1, 1));
    }

    @Test
    void newBinaryAndCharacterStreamsAreMadeOnTheServer() throws SQLException {
        BinaryStream bytes = new BinaryStream(db);
        bytes._write(new byte[] {1, 2, 3});
        bytes._rewind();
        assertArrayEquals(new byte[] {1, 2, 3}, bytes._read(new IRISReference(10)));
        CharacterStream text = new CharacterStream(db);
        text._write("text");
        text._rewind();
        assertEquals("text", text._read(new IRISReference(10)));
        assertEquals(0, new SerialStream(db)._sizeGet());
    }

    @Test
    void streamMethodsActOnTheServerStream() throws SQLException {
        BinaryStream stream = new GlobalBinaryStream(db);
        assertTrue(stream._isNull());
        assertEquals("", stream._getStreamId());
        stream._write(new byte[] {1, 2, 3});
        stream._write();
        assertFalse(stream._isNull());
        assertEquals(1, stream._isModified());
        IRISReference len = new IRISReference(2);
        // Asking for 2 reads 2 bytes and sets the reference to that count as a Long.
        assertArrayEquals(new byte[] {1, 2}, stream._read(len));
        assertEquals(2L, len.getValue());
        stream._moveToEnd();
        assertArrayEquals(new byte[0], stream._read(len));
        assertEquals(0L, len.getValue());
        stream._rewind();
        assertArrayEquals(new byte[] {1, 2, 3}, stream._read(new IRISReference(10)));
        assertNotNull(stream._lastModifiedGet());
        stream._flush();

        stream._saveStream();
        // Saving clears the modified flag and gives the stream an id.
        assertEquals(0, stream._isModified());
        String id = stream._getStreamId();
        assertNotEquals("", id);
        BinaryStream copy = new GlobalBinaryStream(db);
        // source wraps the same server stream, so copy receives its three bytes.
        AbstractStream source = new AbstractStream(stream.getProxy());
        copy._copyFrom(source);
        assertEquals(3, copy._sizeGet());
        copy._clear();
        assertEquals(0, copy._sizeGet());
        copy._copyFromAndSave(source);
        assertNotEquals("", copy._getStreamId());
        BinaryStream reopened = new GlobalBinaryStream(db);
        reopened._openStream(id);
        assertEquals(3, reopened._sizeGet());
        assertThrows(RuntimeException.class, () -> reopened._openStream("no such id"));
    }

    @Test
    void keepsAttributes() throws SQLException {
        BinaryStream stream = new GlobalBinaryStream(db);
        stream._setAttribute("b", "2");
        stream._setAttribute("a", "1");
        assertEquals("1", stream._getAttribute("a"));
        assertEquals("", stream._getAttribute("z"));
        assertEquals("none", stream._getAttribute("z", "none"));
        assertTrue(stream._isDefinedAttribute("b"));
        // Names come back sorted, a before b though b was set first, starting from and ending at
        // the empty string.
        assertEquals("a", stream._nextAttribute(""));
        assertEquals("b", stream._nextAttribute("a"));
        assertEquals("", stream._nextAttribute("b"));
        assertTrue(stream._deleteAttribute("b"));
        assertFalse(stream._deleteAttribute("b"));
        assertFalse(stream._isDefinedAttribute("b"));
    }

    @Test
    void opensDeletesAndConvertsByOid() throws SQLException {
        GlobalBinaryStream stream = new GlobalBinaryStream(db);
        stream._write(new byte[] {5, 6});
        Oid oid = stream.getOid();
        assertEquals(stream._getStreamId(), oid.toIdString());

        IRISReference len = new IRISReference(10);
        // len is reused: the first read sets it to 2, so the second read asks for exactly the two
        // bytes.
        assertArrayEquals(new byte[] {5, 6}, ((BinaryStream) BinaryStream._open(db, oid))._read(len));
        assertArrayEquals(new byte[] {5, 6}, ((BinaryStream) GlobalBinaryStream._open(db, oid))._read(len));
        assertEquals(2, ((SerialStream) SerialStream._open(db, oid))._sizeGet());

        SerialStream._deleteStream(db, oid);
        assertThrows(RuntimeException.class, () -> BinaryStream._open(db, oid));
        assertThrows(RuntimeException.class, () -> SerialStream._deleteStream(db, oid));

        String logical = SerialStream._odbcToLogical(db, "text");
        assertEquals("text", SerialStream._logicalToOdbc(db, logical));
        assertEquals("", SerialStream._logicalToOdbc(db));
        assertEquals("", SerialStream._odbcToLogical(db));
    }

    @Test
    void copiesToAndFromTheDevice() throws SQLException {
        BinaryStream stream = new GlobalBinaryStream((IRISConnection) db.getConnection());
        java.io.InputStream stdin = System.in;
        PrintStream stdout = System.out;
        ByteArrayOutputStream device = new ByteArrayOutputStream();
        try {
            // The console streams are swapped for in-memory ones and restored in finally so later
            // tests see the real ones.
            System.setIn(new ByteArrayInputStream(new byte[] {10, 20, 30, 40}));
            IRISReference len = new IRISReference(3);
            stream._inputFromDevice(len);
            assertEquals(3L, len.getValue());
            stream._inputFromDevice(new IRISReference(1), 5);
            stream._inputFromDevice();
            System.setOut(new PrintStream(device));
            IRISReference written = new IRISReference(null);
            stream._outputToDevice(written);
            stream._outputToDevice();
            assertEquals(4L, written.getValue());
        } finally {
            System.setIn(stdin);
            System.setOut(stdout);
        }
        // Three bytes come in first and then the fourth; each output call sends all four, so the
        // device holds them twice.
        assertArrayEquals(new byte[] {10, 20, 30, 40, 10, 20, 30, 40}, device.toByteArray());
    }

    @Test
    void abstractStreamWrapsAStreamProxy() throws SQLException {
        CharacterStream chars = new GlobalCharacterStream(db);
        AbstractStream stream = new AbstractStream(chars.getProxy(), db);
        stream._write("hello");
        assertEquals(5, stream.get_size());
        IRISReference len = new IRISReference(5);
        assertEquals("hello", stream._read(len));
        assertTrue(stream.get_atEnd());
        stream.set_atEnd(false);
        assertFalse(stream.get_atEnd());
        Timestamp modified = stream.get_lastModified();
        // Passes only when the server and test clocks agree within a minute.
        assertTrue(Math.abs(modified.getTime() - System.currentTimeMillis()) < 60_000);
    }
}
