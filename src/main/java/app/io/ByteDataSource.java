package app.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.activation.DataSource;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeUtility;
import javax.mail.internet.ParseException;

public class ByteDataSource implements DataSource {

	public ByteDataSource(String data, String contentType) throws UnsupportedEncodingException {
		String charsetName = null;
		try {
			ContentType parsedType = new ContentType(contentType);
			charsetName = parsedType.getParameter("charset");
		}
		catch (ParseException e) {}
		String javaCharsetName = MimeUtility.javaCharset(charsetName);
		// With no charset name, the default Java charset is used; an unknown name throws
		// UnsupportedEncodingException.
		this.data = data.getBytes(javaCharsetName == null ? MimeUtility.getDefaultJavaCharset() : javaCharsetName);
		this.contentType = contentType;
	}

	public ByteDataSource(byte[] data, String contentType) {
		// The array is kept without copying, so later changes to it show up in streams.
		this.data = data;
		this.contentType = contentType;
	}

	/**
	 * Return the content type of this datasource.
	 */
	public String getContentType() {
		return contentType;
	}

	/**
	 * Return an InputStream for the data.
	 * Note - a new stream must be returned each time.
	 */
	public InputStream getInputStream() {
		try {
			if (data == null)
				throw new IOException("no data");
			// A length of -1 means not yet set; it is filled on first use and then reused.
			if (length < 0)
				length = data.length;
			// Each call gets a fresh stream over the shared array, so callers never share a read
			// position.
			return new SliceByteStream(data, 0, length);
		}
		catch (Throwable th) {
			throw rethrow(th);
		}
	}

	/**
	 * The data can only be read.
	 */
	public OutputStream getOutputStream() throws IOException {
		throw new IOException("cannot do this");
	}

	/**
	 * Return the name of this datasource.
	 */
	public String getName() {
		return name;
	}

	private byte[] data;
	private int length = -1;
	private String contentType;
	private String name = "";

	/**
	 * The unchecked cast lets any Throwable, including the checked IOException, escape without a
	 * throws clause.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T) t;
	}
}
