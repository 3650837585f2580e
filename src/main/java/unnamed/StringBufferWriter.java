package unnamed;

import java.io.Writer;

/**
 * Writer into a StringBuffer; toString gives the text written.
 */
public class StringBufferWriter extends Writer {
	private final StringBuffer buffer = new StringBuffer();

	/**
	 * Only this overload is defined because Writer routes its other write methods through it.
	 */
	public void write(char[] buf, int off, int len) {
		buffer.append(buf, off, len);
	}

	public void flush() {
	}

	public void close() {
	}

	public String toString() {
		return buffer.toString();
	}
}
