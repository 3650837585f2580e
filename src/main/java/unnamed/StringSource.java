package unnamed;

import java.io.Reader;

/**
 * Reader over a String.
 */
public class StringSource extends Reader {
	private final String text;
	private int pos;

	public StringSource(String text) {
		this.text = text;
	}

	public int read(char[] buf, int off, int len) {
		if (pos >= text.length())
			return -1;
		// Gives at most len chars per call; -1 comes only once the whole text has been read.
		int n = Math.min(len, text.length() - pos);
		text.getChars(pos, pos + n, buf, off);
		pos += n;
		return n;
	}

	public void close() {
	}
}
