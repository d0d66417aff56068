package com.cyvodex.binding;

import com.cyvodex.jdbc.IRISConnection;
import com.cyvodex.jdbc.IRISObject;

import java.io.IOException;
import java.io.Serializable;

/**
 * The <CODE>Reader</CODE> implements a character stream, used for
 * <CODE>IRISObject</CODE> instances of a stream type.
 * <br>
 * The <CODE>Reader</CODE> class provides
 * a subset of the <CODE>java.io.Reader</CODE> interface.
 * <p>
 * Supported methods from the <CODE>java.io.Reader</CODE> interface are,
 * <code>read(char[], int, int)</code>,
 * <code>read()</code>, <code>ready()</code>, <code>markSupported()</code>,
 * <code>mark(int limit)</code>, <code>reset()</code>,
 * <code>skip(long)</code>,  <code>close()</code>.
 * <p>
 * In addition, <code>Reader</code> provides the following methods;
 * <code>rewind()</code>,
 * <code>read(int maxLength)</code>, <code>tell()</code>,
 * <code>seek(long offset)</code>.
 */
public class Reader extends java.io.Reader implements Serializable {
    // cursor position is cached locally to avoid unneeded IO
    private CharacterStream mStream;
    /**
     * -1 means no mark is set; reset() then seeks to -1, which rewinds and skips nothing, so it
     * lands at the start.
     */
    private long mMark;

    private long mCurPos;

    /**
     * Skips are split into reads of at most this many characters; skip(70000) reads 32000, 32000,
     * then 6000.
     */
    private static final int MAX_READ_LEN = 32000;

    /**
     * Create an instance of <CODE>Reader</CODE> attached to an <CODE>IRISObject</CODE> and
     * <CODE>Database</CODE>.
     */
    public Reader(IRISObject irisObject, Database db) {
	this(new CharacterStream(irisObject, db));
    }

    /**
     * Create an instance of <CODE>Reader</CODE> attached to an <CODE>IRISObject</CODE> and
     * <CODE>IRISConnection</CODE>.
     * @see Reader#Reader(IRISObject)
     */
    public Reader(IRISObject irisObject, IRISConnection conn) {
	this(new CharacterStream(irisObject, conn));
    }

    /**
     * Create an instance of <CODE>Reader</CODE> attached to an <CODE>IRISObject</CODE>.
     */
    public Reader(IRISObject irisObject) {
	this(new CharacterStream(irisObject));
    }

    /**
     * Create an instance of <CODE>Reader</CODE> attached to an <CODE>CharacterStream</CODE>.
     */
    public Reader(CharacterStream stream) {
	mStream = stream;
	mMark = -1;
	mCurPos = 0;
    }

    /**
     * Read a portion of this input stream in to the buffer specified.
     * @param cbuf the buffer to which the data is read.
     * @param off the start offset of the data.
     * @param len the maximum number of characters to read.
     * @return the actual number of characters read, or -1 if there is no more data available in this stream.
     * @exception IOException If an I/O error occurs
     */
    public int read(char cbuf[], int off, int len) throws IOException {
	if (cbuf == null) {
	    throw new NullPointerException();
	}
	// The off + len < 0 test catches int overflow of the sum.
	if (off < 0 || off > cbuf.length || len < 0 || off + len > cbuf.length
	    || off + len < 0) {
	    throw new IndexOutOfBoundsException();
	}
	if (len == 0) {
	    return 0;
	}
	String buf = read(len);
	if (buf == null)
	    return -1;
	len = buf.length();
	// At end of stream a zero-length result is reported as -1, since java.io.Reader returns 0 only
	// when len is 0.
	if (len == 0)
	    return -1;
	buf.getChars(0, len, cbuf, off);
	return len;
    }

    /**
     * Read up to a single character (character string of length 1) in this input stream.
     * @returns the character read, or -1 if the end of the stream has been reached
     * @exception IOException If an I/O error occurs
     */
    public int read() throws IOException {
	String buf = read(1);
	if (buf != null && buf.length() == 1)
	    return buf.charAt(0);
	else
	    return -1;
    }

    // Rewind to beginning of stream
    /**
     * Rewind the stream back to the start.
     */
    public void rewind() {
	mStream._rewind();
	// The server cursor and the cached position are reset together; tell() and getSize() depend on
	// them matching.
	mCurPos = 0;
    }

    /**
     * (tell) -- returns the current position of the stream cursor
     */
    public synchronized long tell() {
	return mCurPos;
    }


    /**
     * Tell whether this stream supports the mark() operation.
     * @return <code>true</code>.
     */
    public boolean markSupported() {
	return true;
    }

    /**
     * Mark the present position in the stream.  Subsequent calls to reset() will
     * rewind the input to this point.
     * @param readlimit - Ignored, since Reader has no actual buffer to invalidate when the
     *                    position moves
     */
    public synchronized void mark(int readlimit) {
	// Only the position is kept; reset() re-reads from the server, so readlimit plays no part.
	mMark = mCurPos;
    }

    /**
    * Resets a stream to the last mark position.
    * @exception IOException If an I/O error occurs
    */
    public synchronized void reset() throws IOException {
	seek(mMark);
    }

    /**
     * Move the current position in the stream, setting the cursor for the
     * next read.  If the position is before the current cursor, the stream
     * is rewound to beginning-of-stream and then skipped forward to the position.
     * @param pos The stream position to skip to.
     * @exception IOException If an I/O error occurs
     */
    public synchronized void seek(long pos) throws IOException {
	// Reading only moves forward, so a backward seek rewinds and re-reads up to pos; an equal pos
	// does nothing.
	if (pos > mCurPos)
	    skip(pos - mCurPos);
	else if (pos < mCurPos){
	    rewind();
	    skip(pos);
	}
    }

    /**
     * Skip n characters in the stream, starting at the current position.
     * Only forward moves are supported.
     * @param count Number of characters to skip from the original position
     * @return  Actual number of characters skipped
     * @exception IOException If an I/O error occurs
     */
    public long skip(long count) throws IOException {
	int chunk;
	long total = 0;
	while (count > 0) {
	    chunk = (int) (count > MAX_READ_LEN ? MAX_READ_LEN : count);
	    String buf = read(chunk);
	    // read returns null when the server reads nothing, which counts as a short read.
	    int i = buf == null ? 0 : buf.length();
	    total += i;
	    count -= i;
	    // A short read means the end was reached, so the returned total can be below the requested
	    // count.
	    if (i < chunk)
		break;
	}
	return total;
    }

    /**
     * Read up to <CODE>maxLength</CODE> characters from the stream. The characters
     * are returned from a string.
     * @param maxLength  the maximum length of string to read.
     * @return A new string representing the contents read from the stream.
     * @exception IOException If an I/O error occurs.
     */
    public synchronized String read(int maxLength) throws IOException {
        // getSize() counts the characters left after the cursor, so the request is capped; with
        // size 100 at position 90, read(50) asks for 10, and at the end "" is returned without a
        // server call.
        int size = getSize();
        if (maxLength > size)
            maxLength = size;
	if (maxLength == 0)
	    return "";
	IRISReference lenHolder = new IRISReference(maxLength);
	// call the stream read method remotely;
	String newbuf = mStream._read(lenHolder);
	// The server writes the actual count back into the holder as a Long.
	maxLength = ((Long) lenHolder.getValue()).intValue();
        if ((maxLength <= 0))
	    return null;

	/* A length of 1 with an empty string is accepted; any other
	 * disagreement between the server's length and the string is an error.
	 */
	if (maxLength == 1 && newbuf.length() == 0)
	    ; // ok
        else if (maxLength != newbuf.length())
	  // serious error on server
	     throw new java.io.IOException("Inconsistent data reading " +
        	" IRIS Stream: " + maxLength + "/" + newbuf.length());
	// The cursor advances by the server's count, not the string length, so an accepted 1/empty
	// reply still moves tell() forward by one.
	mCurPos += maxLength;
        return newbuf;
    }

    /**
     * Tell whether this stream is ready to be read. Indicates whether the next
     * read() is guaranteed not to block for input.
     * @return True if the next read() is guaranteed not to block for input
     */
    public boolean ready() {
	return (getSize() > 0);
    }

    /**
     * Close the stream.  In practice, this just rewinds the stream.
     */
    public void close(){
        // This only rewinds, so the reader remains usable after close.
        rewind();
    }

    private int getSize(){
	 int size = mStream._sizeGet();
	 return size - (int)mCurPos;
    }
}
