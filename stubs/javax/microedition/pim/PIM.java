/*
 * Stand-in for JSR-75 javax.microedition.pim.PIM (the host, MicroEmulator 2.0.4, has no PIM API): a small
 * working phone book (the contact list only) kept in a UTF-8 text file named by system property
 * iuu.phonebook (default user.home + "/phonebook.txt"). The file is read when a list is opened; commit()
 * replaces that contact's line (found by its text as last read or written) or appends it, other lines kept.
 *
 * File format: one contact per line; blank lines and lines starting with '#' are skipped.
 *   name=Zhang;San|mobile=13900000001|work=010-62345678|fax=010-62345679|org=ACME|title=Boss
 *   name=李四|tel=021-5555|addr=;No. 1 Road|email=li@example.com|url=http://example.com|note=friend
 * Items key=value separated by '|'; a key given twice adds a second value. Keys: name (NAME, list
 * family;given), fn (FORMATTED_NAME), mobile / work / fax / tel (TEL with attribute MOBILE, WORK, FAX or
 * none), org, title, addr (ADDR, list pobox;extra;street;locality;region;postcode;country; the app uses
 * extra), email, url, note. In values \\ \| \; \n stand for \ | ; and a line break; spaces around keys and
 * values are dropped; items with other keys are kept as they are.
 */
package javax.microedition.pim;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PIM {
	public static final int READ_WRITE = 3;

	private static final PIM INSTANCE = new PIM() {
	};
	static final String[] KEYS = {"name", "fn", "mobile", "work", "fax", "tel", "org", "title", "addr", "email", "url", "note"};
	static final int[] FIELDS = {106, 105, 115, 115, 115, 115, 109, 116, 100, 103, 118, 108};
	static final int[] ATTRS = {0, 0, 16, 512, 4, 0, 0, 0, 0, 0, 0, 0};
	static final String[] VCARD = {"N", "FN", "TEL;CELL", "TEL;WORK", "TEL;FAX", "TEL", "ORG", "TITLE", "ADR", "EMAIL;INTERNET", "URL", "NOTE"};
	static final int[] ORDER = {106, 105, 115, 109, 116, 100, 103, 118, 108};

	protected PIM() {
	}

	public static PIM getInstance() {
		return INSTANCE;
	}

	/**
	 * mode is ignored: a list opened READ_ONLY still commits, where JSR-75 throws
	 * SecurityException.
	 */
	public PIMList openPIMList(int pimListType, int mode) throws PIMException {
		// JSR-75 also offers the event and to-do lists; here any type but the contact list throws
		// PIMException.
		if (pimListType != 1)
			throw new PIMException("only the contact list is kept");
		Book book = new Book();
		synchronized (PIM.class) {
			try {
				for (String line : readLines())
					if (line.trim().length() > 0 && !line.trim().startsWith("#"))
						book.items.add(new Item(book, line));
			} catch (IOException e) {
				throw new PIMException(e.toString());
			}
		}
		return book;
	}

	/** Writes the item as a vCard 2.1 text; dataFormat is taken to be "VCARD/2.1". */
	public void toSerialFormat(PIMItem item, OutputStream os, String enc, String dataFormat)
			throws PIMException, UnsupportedEncodingException {
		// A null enc throws here; JSR-75 writes UTF-8 then.
		StringBuilder b = new StringBuilder("BEGIN:VCARD\r\nVERSION:2.1\r\n");
		for (int f : ORDER)
			for (int i = 0; i < item.countValues(f); i++) {
				String p = VCARD[keyOf(f, item.getAttributes(f, i))], v;
				if (f == 106 || f == 100) {
					StringBuilder s = new StringBuilder();
					String[] a = item.getStringArray(f, i);
					for (int j = 0; j < a.length; j++)
						s.append(j > 0 ? ";" : "").append(a[j] == null ? "" : a[j].replace(";", "\\;"));
					v = s.toString();
				} else
					v = item.getString(f, i);
				if (!v.chars().allMatch(c -> c < 128))
					p += ";CHARSET=" + enc;
				if (v.indexOf('\n') >= 0 || v.indexOf('\r') >= 0) {
					StringBuilder q = new StringBuilder();
					for (byte x : v.getBytes(enc)) {
						int c = x & 255;
						q.append(c >= 32 && c < 127 && c != '=' ? String.valueOf((char) c) : String.format("=%02X", c));
					}
					p += ";ENCODING=QUOTED-PRINTABLE";
					v = q.toString();
				}
				b.append(p).append(':').append(v).append("\r\n");
			}
		byte[] out = b.append("END:VCARD\r\n").toString().getBytes(enc);
		try {
			os.write(out);
		} catch (IOException e) {
			throw new PIMException(e.toString());
		}
	}

	static int keyOf(int field, int attrs) {
		for (int k = 0; k < KEYS.length; k++)
			if (FIELDS[k] == field && (field != 115 || ATTRS[k] == attrs))
				return k;
		return 5; // a TEL value with other attributes is kept as plain tel
	}

	static Path file() {
		return Paths.get(System.getProperty("iuu.phonebook", System.getProperty("user.home") + "/phonebook.txt"));
	}

	static List<String> readLines() throws IOException {
		return Files.exists(file()) ? Files.readAllLines(file(), StandardCharsets.UTF_8) : new ArrayList<String>();
	}

	/** Splits at sep where it is not escaped; escapes stay in the parts. */
	static List<String> split(String s, char sep) {
		List<String> out = new ArrayList<>();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length())
				b.append(c).append(s.charAt(++i));
			else if (c == sep) {
				out.add(b.toString());
				b.setLength(0);
			} else
				b.append(c);
		}
		out.add(b.toString());
		return out;
	}

	static String unescape(String s) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				c = s.charAt(++i);
				c = c == 'n' ? '\n' : c == 'r' ? '\r' : c;
			}
			b.append(c);
		}
		return b.toString();
	}

	static String escape(String s) {
		return s.replace("\\", "\\\\").replace("|", "\\|").replace(";", "\\;").replace("\n", "\\n").replace("\r", "\\r");
	}

	/** The contact list as read from the file when it was opened. */
	static final class Book implements ContactList {
		final List<Item> items = new ArrayList<>();

		public Enumeration items() {
			return Collections.enumeration(new ArrayList<>(items));
		}

		public boolean isSupportedField(int field) {
			for (int f : FIELDS)
				if (f == field)
					return true;
			return false;
		}

		public int stringArraySize(int field) {
			return field == 106 ? 2 : field == 100 ? 7 : 0;
		}

		public int getFieldDataType(int field) {
			return field == 106 || field == 100 ? 5 : 4; // STRING_ARRAY : STRING
		}

		public PIMItem createContact() {
			return new Item(this, null);
		}

		/** Nothing stays open: the file is read when the list is opened and written at each commit. */
		public void close() {
		}
	}

	/** One contact: per field a list of {attributes, String or String[]}. */
	static final class Item implements PIMItem {
		private final Book book;
		private String line; // the contact's line as last read or written, null before the first commit
		private final Map<Integer, List<Object[]>> values = new HashMap<>();
		private final List<String> others = new ArrayList<>();

		Item(Book book, String line) {
			this.book = book;
			this.line = line;
			if (line == null)
				return;
			for (String part : split(line, '|')) {
				int eq = part.indexOf('=');
				int k = eq < 0 ? -1 : Arrays.asList(KEYS).indexOf(part.substring(0, eq).trim().toLowerCase());
				if (k < 0) {
					if (part.trim().length() > 0)
						others.add(part.trim());
					continue;
				}
				String v = part.substring(eq + 1).trim();
				int size = book.stringArraySize(FIELDS[k]);
				if (size > 0) {
					String[] a = new String[size];
					List<String> p = split(v, ';');
					for (int j = 0; j < size && j < p.size(); j++)
						a[j] = unescape(p.get(j).trim());
					addStringArray(FIELDS[k], ATTRS[k], a);
				} else
					addString(FIELDS[k], ATTRS[k], unescape(v));
			}
		}

		private List<Object[]> vals(int field) {
			return values.computeIfAbsent(field, f -> new ArrayList<>());
		}

		public PIMList getPIMList() {
			return book;
		}

		public int countValues(int field) {
			return vals(field).size();
		}

		/**
		 * A field holding a String[] throws ClassCastException here; JSR-75 throws
		 * IllegalArgumentException for a field not of type STRING.
		 */
		public String getString(int field, int index) {
			return (String) vals(field).get(index)[1];
		}

		public String[] getStringArray(int field, int index) {
			return ((String[]) vals(field).get(index)[1]).clone();
		}

		public int getAttributes(int field, int index) {
			return (Integer) vals(field).get(index)[0];
		}

		public void setString(int field, int index, int attributes, String value) {
			vals(field).set(index, new Object[] {attributes, value});
		}

		public void setStringArray(int field, int index, int attributes, String[] value) {
			vals(field).set(index, new Object[] {attributes, value.clone()});
		}

		public void addString(int field, int attributes, String value) {
			vals(field).add(new Object[] {attributes, value});
		}

		public void addStringArray(int field, int attributes, String[] value) {
			vals(field).add(new Object[] {attributes, value.clone()});
		}

		public void commit() throws PIMException {
			synchronized (PIM.class) {
				try {
					List<String> lines = new ArrayList<>(readLines());
					String now = format();
					int i = line == null ? -1 : lines.indexOf(line);
					if (i >= 0)
						lines.set(i, now);
					else
						lines.add(now);
					Files.write(file(), lines, StandardCharsets.UTF_8);
					if (line == null)
						book.items.add(this);
					line = now;
				} catch (IOException e) {
					throw new PIMException(e.toString());
				}
			}
		}

		private String format() {
			StringBuilder b = new StringBuilder();
			for (int f : ORDER)
				for (Object[] v : vals(f)) {
					b.append(b.length() > 0 ? "|" : "").append(KEYS[keyOf(f, (Integer) v[0])]).append('=');
					if (v[1] instanceof String[]) {
						String[] a = (String[]) v[1];
						int n = a.length;
						while (n > 0 && (a[n - 1] == null || a[n - 1].trim().length() == 0))
							n--;
						for (int j = 0; j < n; j++)
							b.append(j > 0 ? ";" : "").append(a[j] == null ? "" : escape(a[j].trim()));
					} else
						b.append(escape((String) v[1]));
				}
			for (String o : others)
				b.append(b.length() > 0 ? "|" : "").append(o);
			return b.toString();
		}
	}
}
