package app.io;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.mail.internet.SharedInputStream;

/**
 * Byte inputstream with a method <code>newStream</code> that returns
 * a substream sharing the same buffer.
 */
public class SliceByteStream extends ByteArrayInputStream implements SharedInputStream {
	
	/**
	 * Creates a <code>ByteArrayInputStream</code>
     * so that it  uses <code>buf</code> as its
     * buffer array. 
	 * @param buf  the input buffer.
     */
	public SliceByteStream(byte[] buf) {
		super(buf);
	}

	/**
	 * Creates <code>ByteArrayInputStream</code>
     * that uses <code>buf</code> as its
     * buffer array. The initial value of <code>pos</code>
     * is <code>off</code> and the initial value
     * of <code>count</code> is <code>off+len</code>. 
	 * @param buf  the input buffer.
	 * @param off  the offset in the buffer of the first byte to read.
	 * @param len  the maximum number of bytes to read from the buffer.
     */
	public SliceByteStream(byte[] buf, int off, int len) {
		super(buf, off, len);
		// Remember the slice start so that positions and slices count from off, not from the
		// buffer start.
		offset = off;
	}

	/**
	 * Slice out a substream between <code>start</code>
	 * and <code>end</code>.
	 * @param start  the start offset to slice.
	 * @param end  the end offset to slice, or -1 for the end of the stream.
	 * @return new <code>InputStream</code> with data in the slice.
	 */
	public InputStream newStream(long start, long end) {
		if (start < 0L) {
			throw new IllegalArgumentException("start < 0");
		}
		long actualEnd = end;
		if (actualEnd == -1L) {
			// For -1, count - offset is this slice's length, because count is at most off+len. For
			// example, off 4 and len 10 give count 14 and an end of 10.
			actualEnd = count - offset;
		}
		// start is relative to this slice, and the new stream shares buf without copying.
		return new SliceByteStream(buf, offset + (int) start, (int) (actualEnd - start));
	}
	
	/**
	 * Returns the current position in this stream. 
	 */
	public long getPosition() {
		// This is 0 right after construction, since pos starts at off.
		return pos - offset;
	}

	/** 
	 * Offset of this stream's data in the buffer. 
	 */
	protected int offset =0;
}
