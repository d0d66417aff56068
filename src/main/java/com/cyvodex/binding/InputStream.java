package com.cyvodex.binding;

import java.io.Serializable;

/**
 * This class creates a standard InputStream connected to a binary stream on the IRIS server.
 * {@link com.cyvodex.jdbc.IRISObject}, {@link java.io.InputStream}, {@link java.io.Serializable}.<br/>    
 */
public class InputStream extends java.io.InputStream implements Serializable
{
	private BinaryStream mStream;
	/**
	 * -1 means no mark has been set.
	 */
	private long mMark;
	/**
	 * Tracked locally from byte counts returned by the server, never queried from it.
	 */
	private long mCurPos;
	/**
	 * Upper bound on one read request issued by skip().
	 */
	private static final int MAX_READ_LEN = 32000;
    
    /**
     * Constructs a InputStream object for interacting with the specified cache database.
     * @param irisObject    An object from cache implementing the %GlobalBinaryStream class.
     * @param db     The IRIS factory object
     */
	public InputStream(com.cyvodex.jdbc.IRISObject irisObject, Database db)
	{
		this(new BinaryStream(irisObject, db));
	}

    /**
     * Constructs a InputStream object for interacting with the specified cache database.
     * @param irisObject    An object from cache implementing the %GlobalBinaryStream class.
     * @param conn     The IRISConnection to use with this stream
     */
	public InputStream(com.cyvodex.jdbc.IRISObject irisObject, com.cyvodex.jdbc.IRISConnection conn)
	{
		this(new BinaryStream(irisObject, conn));
	}

    /**
     * Constructs a InputStream object for interacting with the specified cache database.
     * @param irisObject    An object from cache implementing the %GlobalBinaryStream class.
     */
	public InputStream(com.cyvodex.jdbc.IRISObject irisObject)
	{
		this(new BinaryStream(irisObject));
	}

	/** 
	 * A InputStream wrapper class
	 * @param stream    The binary stream to read from.
	*/
	public InputStream(BinaryStream stream)
	{
		mStream = stream;
		mMark = -1;
		mCurPos = 0;
	}

	public int read(byte[] b, int off, int len) throws java.io.IOException
	{
		if (b == null) {
			throw new NullPointerException();
		} else if ((off < 0) || (off > b.length) || (len < 0) ||
		  ((off + len) > b.length) || ((off + len) < 0)) {
			throw new IndexOutOfBoundsException();
		} else if (len == 0)
		{
			return 0;
		}
		// The server may return fewer bytes than requested.
		byte[] br = read(len);
		len = br.length;
		if (len > 0) System.arraycopy(br, 0, b, off, len);
		else if (len == 0) len = -1;
		return len;
	}
	
	public int read() throws java.io.IOException
	{
		byte[] b = read(1);
		// The byte as 0 to 255, so that only the end of the stream gives -1.
		if (b.length == 1) return b[0] & 0xff;
		return -1;
	}

    /**
     * Moves the current stream position to the beginning of the stream.
     */
  public void rewind()
  {
    // Server position and local position are reset together so tell() stays in step.
    mStream._rewind ();
    mCurPos = 0;
  }

    /**
     * Returns the current stream position of the input stream.
     * @return The current stream position.
     */
  synchronized public long tell()
  {
    return mCurPos;
  }

	public boolean markSupported()
	{
		return true;
	}
	
	synchronized public void mark(int readlimit)
	{
		mMark = mCurPos;
	}
	
	synchronized public void reset() throws java.io.IOException
	{
		// Without a mark, seek(-1) from a position above 0 rewinds and skips nothing, so the
		// stream ends up at the start.
		seek(mMark);
	}

    /**
     * Sets the current stream position of the input stream to the given position.
     * @param pos    The position from the beginning of the stream at which to place the stream pointer.
     */
	synchronized public void seek(long pos) throws java.io.IOException
	{
		// Forward seeks read and discard bytes. Backward seeks rewind and re-read from the start,
		// so their cost grows with pos.
		if (pos > mCurPos)
		{
			skip(pos-mCurPos);
		}
		else if (pos < mCurPos)
		{
			rewind();
			skip(pos);
		}
	}

	public long skip(long n) throws java.io.IOException
	{
		long total = 0;
	
		while (n > 0)
		{
			// For n = 70000 this requests 32000, 32000 and 6000 bytes. A short read means end of
			// stream and stops the loop.
			int chunk = (int)(n>MAX_READ_LEN ? MAX_READ_LEN:n);
			int count = read(chunk).length;
			total += count;
			n -= count;
			if (count < chunk) break;
		}
		
		return total;
	}

	synchronized public byte[] read(int len) throws java.io.IOException
	{
		// The requested length goes in by reference, and the server writes back the count it
		// actually read, which must be a Long.
		IRISReference ref = new IRISReference(len);
		byte[] br = mStream._read(ref);
		len = ((Long)ref.getValue()).intValue();
		// A count of zero or less means end of stream; the position is left unchanged.
		if (len <= 0) return new byte[0];
		
		mCurPos += len;
		
		// A count of 1 with an empty payload stands for a single zero byte.
		if (len == 1 && br.length == 0)
		{
		    // terminal 0 byte
		    br = new byte[1];
		    br[0] = 0;
		}
		
		// mCurPos has already advanced by len when this mismatch throws.
		if (len != br.length)
			throw new java.io.IOException("Inconsistent data reading  IRIS Stream: " + len + "/" + br.length);
		return br;
	}

	public int available()
	{
		int size = mStream._sizeGet();
		// Server size minus the local position, truncated to int.
		return (int)(size - mCurPos);	
	}
	
	public void close()
	{
		// Close only rewinds. The server stream is not released and can still be read afterwards.
		rewind();
	}

} // InputStream
