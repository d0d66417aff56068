/*
 * Adapts java.io.Writer onto a CharacterStream. Each write ends up as one _write call with the
 * characters as a String. Closing flushes the stream and then rewinds it instead of releasing
 * anything.
 */
package com.cyvodex.binding;

import com.cyvodex.jdbc.IRISConnection;
import com.cyvodex.jdbc.IRISObject;

import java.io.IOException;
import java.io.Serializable;

public class Writer extends java.io.Writer implements Serializable
{
    private CharacterStream mStream = null;

    public Writer(IRISObject irisObject, Database db)
    {
        mStream = new CharacterStream(irisObject, db);
    }

    public Writer(IRISObject irisObject, IRISConnection conn)
    {
        mStream = new CharacterStream(irisObject, conn);
    }

    public Writer(IRISObject irisObject)
    {
        mStream = new CharacterStream(irisObject);
    }

    public Writer(CharacterStream stream)
    {
        mStream = stream;
    }

    public void write(char[] b, int off, int len)
    {
        if (b == null)
            throw new NullPointerException();
        else if ((off < 0) || (off > b.length) || (len < 0) ||
            (off + len > b.length) || (off + len < 0)) {
                throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            // An empty range returns without any server call.
            return;
        }

        // Copies only the requested slice. For example, off 2 and len 3 on a five-char array send
        // indices 2 to 4.
        char[] chars = new char[len];
        System.arraycopy(b, off, chars, 0, len);
        write(chars);
    }

    public void write(char[] b)
    {
        mStream._write(new String(b));
    }

    public void write(int b) throws IOException
    {
        char[] charray = new char[1];
        // The cast keeps only the low 16 bits of b.
        charray[0] = (char) b;
        write(charray);
    }

    public void flush()
    {
        mStream._flush();
    }

    public void rewind()
    {
        mStream._rewind();
    }

    public void close()
    {
        /*
         *  automatically call flush and rewind
         */
        flush();
        // Rewinding after the flush moves the stream pointer back to the start, so the written
        // data can then be read from the beginning.
        rewind();
    }
}
