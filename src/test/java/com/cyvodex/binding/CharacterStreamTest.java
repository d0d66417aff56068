/*
 * Exercises character streams through the package's Writer and Reader and through the underscore
 * methods, covering positions counted in characters, a position shared by readers, line
 * terminators, and reads capped by an IRISReference length.
 */
package com.cyvodex.binding;

import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.sql.SQLException;

import static org.junit.jupiter.api.Assertions.*;

class CharacterStreamTest extends DatabaseCase {
    @Test
    void writesAndReadsTextThroughJavaStreams() throws SQLException, IOException {
        GlobalCharacterStream stream = new GlobalCharacterStream(db);
        Writer writer = stream.getWriter();
        writer.write("xhello wörldx".toCharArray(), 1, 11);
        writer.write('!');
        writer.flush();
        writer.close();
        // Offset 1 and length 11 drop both x's, leaving hello wörld, and ! makes 12; ö counts as
        // one character.
        assertEquals(12, stream._sizeGet());

        Reader reader = stream.getReader();
        assertTrue(reader.ready());
        assertEquals('h', reader.read());
        char[] buf = new char[8];
        assertEquals(5, reader.read(buf, 2, 5));
        assertEquals("ello ", new String(buf, 2, 5));
        assertEquals("wörld!", reader.read(20));
        assertEquals(-1, reader.read());
        assertFalse(reader.ready());
        assertEquals(12, reader.tell());

        // Position 6 is the w; skipping three lands on ld, and reset goes back to w.
        reader.seek(6);
        reader.mark(0);
        assertEquals(3, reader.skip(3));
        assertEquals("ld", reader.read(2));
        reader.reset();
        assertEquals('w', reader.read());
        reader.close();
        // close rewinds to 0 but leaves the reader usable.
        assertEquals(0, reader.tell());
        assertThrows(IndexOutOfBoundsException.class, () -> reader.read(buf, 7, 2));
        assertThrows(IndexOutOfBoundsException.class, () -> writer.write(buf, 7, 2));

        Reader other = stream.getReader();
        assertEquals("hello wörld!", reader.read(20));
        // Readers share the stream's position: reader has just read to the end, so other has
        // nothing to skip.
        assertEquals(0, other.skip(3));
    }

    @Test
    void readsAndWritesLines() throws SQLException {
        CharacterStream stream = new GlobalCharacterStream(db);
        assertEquals("\r\n", stream.get_lineTerminator());
        stream._writeLine("one");
        stream.set_lineTerminator("|");
        assertEquals("|", stream._lineTerminatorGet());
        stream._writeLine("two");
        // _writeLine appends the current terminator, so after | the bare call adds a second |.
        stream._writeLine();
        stream._write("three");
        assertEquals("one\r\ntwo||three", stream._read(new IRISReference(100)));

        stream._rewind();
        stream._lineTerminatorSet("\r\n");
        IRISReference len = new IRISReference(100);
        assertEquals("one", stream._readLine(len));
        assertEquals(3L, len.getValue());
        // With CRLF set again, | is plain text and the rest is one line; the length reported
        // excludes the terminator, 3 for one.
        assertEquals("two||three", stream._readLine(new IRISReference(100)));
        assertEquals("", stream._readLine(len));
        assertEquals(0L, len.getValue());
        stream._rewind();
        assertEquals("on", stream._readLine(new IRISReference(2)));
    }

    @Test
    void opensByOid() throws SQLException {
        GlobalCharacterStream stream = new GlobalCharacterStream(db);
        stream._write("saved text");
        Oid oid = stream.getOid();
        assertEquals("saved text", ((CharacterStream) CharacterStream._open(db, oid))._read(new IRISReference(100)));
        assertEquals("saved text", ((CharacterStream) GlobalCharacterStream._open(db, oid))._read(new IRISReference(100)));
        assertThrows(RuntimeException.class, () -> CharacterStream._open(db, new Oid("no such id", "")));
    }
}
