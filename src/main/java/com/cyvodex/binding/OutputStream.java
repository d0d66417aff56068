package com.cyvodex.binding;

import com.cyvodex.jdbc.IRISConnection;
import com.cyvodex.jdbc.IRISObject;

import java.io.Serializable;

/**
 * Java OutputStream over an IRIS BinaryStream.<br>
 * OutputStream.write(array) calls BinaryStream._write(array), OutputStream.flush() calls
 * BinaryStream._flush() and OutputStream.rewind() calls BinaryStream._rewind().<br>
 * <br>
 * Using close() is equivalent to calling flush() and rewind().<br>
 * <br>
 * Arrays of OLD_LIMIT bytes or more are written to the stream in chunks of OLD_LIMIT bytes.
 */
public class OutputStream extends java.io.OutputStream implements Serializable {


	private BinaryStream mStream;

	/**
	 * Arrays of at least this many bytes are split into separate _write calls of this size.
	 */
	private static final int OLD_LIMIT = 30000;

	/**
	 * Create an instance of BinaryStream that associates this class to an existing
	 * IRIS BinaryStream by reference.
	 * 
	 * @param irisObject
	 * @param db
	 */
	public OutputStream(IRISObject irisObject, Database db) {
		mStream = new BinaryStream(irisObject, db);
	}

	/* Same as above, except using connection instead of db. */
	public OutputStream(IRISObject irisObject, IRISConnection conn) {
		mStream = new BinaryStream(irisObject, conn);
	}

	/* Same as above, except without db and connection. */
	public OutputStream(IRISObject irisObject) {
		mStream = new BinaryStream(irisObject);
	}

	/**
	 * Wraps an existing BinaryStream.
	 * 
	 * @param stream
	 */
	public OutputStream(BinaryStream stream) {
		mStream = stream;
	}

	/**
	 * Writes a subarray of an array of bytes to this binary stream. If you are positioned in the
	 * middle of dBase, data will be written into the dBase, overwriting, and not inserted. Flush
	 * must be called.
	 * 
	 * @param b
	 *            data to write
	 * @param off
	 *            offset
	 * @param len
	 *            length
	 */
	public void write(byte[] b, int off, int len) {
		if (b == null) {
			throw new NullPointerException();
		} else if (off < 0 || off > b.length || len < 0 || off + len > b.length || off + len < 0) {
			throw new IndexOutOfBoundsException();
		} else if (len == 0) {
			return;
		}
		// The subarray is copied because the write path only accepts whole arrays.
		byte bw[] = new byte[len];
		System.arraycopy(b, off, bw, 0, len);
		write(bw);
	}

	/**
	 * Writes the {@code b.length} bytes. If you are positioned in the middle of dBase, data will be
	 * written into the dBase, overwriting, and not inserted. Flush must be called.
	 * 
	 * @param b
	 *            data to write
	 */
	public void write(byte[] b) {
		// The limit is exclusive; an array of exactly 30000 bytes goes through the chunking path
		// as one chunk.
		if (b.length < OLD_LIMIT) {
			mStream._write(b);
		} else {
			writeOldLongStream(b);
		}
	}

	/**
	 * Writes a long array to the stream in chunks of at most OLD_LIMIT bytes.
	 */
	private void writeOldLongStream(byte[] b) {
		for (int off = 0; off < b.length; off += OLD_LIMIT) {
			// Only the last chunk is shorter; for example 70000 bytes is written as 30000, 30000
			// and 10000.
			int len = (b.length > (off + OLD_LIMIT) ? OLD_LIMIT : b.length - off);
			byte[] chunk = new byte[len];
			System.arraycopy(b, off, chunk, 0, len);
			mStream._write(chunk);
		}
	}

	/**
	 * Writes the specified byte. Writes a byte to the dBase. flush must be called.
	 * 
	 * @param b
	 *            data to write
	 */
	public void write(int b) {
		byte bw[] = new byte[1];
		// Only the low 8 bits of the int are kept, following the java.io.OutputStream contract.
		bw[0] = (byte) b;
		write(bw);
	}

	/**
	 * Flushes the data to the dBase.
	 * 
	 */
	public void flush() {
		mStream._flush();
	}

	/**
	 * Rewinds the associated stream, resets its position to zero.
	 * 
	 */
	public void rewind() {
		mStream._rewind();
	}

	/**
	 * Flushes and rewinds the associated stream.
	 */
	public void close() {
		flush();
		rewind();
	}

}
