package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A JSON object of the HTTP sign-up API: parsed from a reply, or filled with put and printed as a
 * request body.
 */
public final class ApiResponse {
	private Hashtable values = new Hashtable();
	private String text;
	private int pos;

	public ApiResponse() {
	}

	public ApiResponse(String json) throws AppException {
		text = json;
		try {
			values = ((ApiResponse) readValue()).values;
		} catch (RuntimeException e) {
			throw new AppException(e);
		}
	}

	public final void put(String key, Object value) {
		values.put(key, value);
	}

	public final void put(String key, long value) {
		values.put(key, new Long(value));
	}

	public final String getString(String key) {
		Object v = values.get(key);
		return v == null ? null : v.toString();
	}

	public final long getLong(String key) {
		Object v = values.get(key);
		if (v instanceof Double) {
			return (long) ((Double) v).doubleValue();
		}
		return ((Long) v).longValue();
	}

	public final JsonArray getArray(String key) {
		return (JsonArray) values.get(key);
	}

	public final String toString() {
		StringBuffer sb = new StringBuffer("{");
		for (Enumeration e = values.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			Object v = values.get(key);
			if (sb.length() > 1) {
				sb.append(',');
			}
			quote(sb, key);
			sb.append(':');
			if (v instanceof String) {
				quote(sb, (String) v);
			} else {
				sb.append(v);
			}
		}
		return sb.append('}').toString();
	}

	private static void quote(StringBuffer sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < ' ') {
				sb.append("\\u").append(Integer.toHexString(0x10000 | c).substring(1));
			} else {
				sb.append(c);
			}
		}
		sb.append('"');
	}

	// Next non-blank character; past the end charAt throws, which the constructor reports.
	private char next() {
		char c;
		do {
			c = text.charAt(pos++);
		} while (c <= ' ');
		return c;
	}

	private boolean closes(char close) {
		if (next() == close) {
			return true;
		}
		pos--;
		return false;
	}

	private boolean more(char close) {
		char c = next();
		if (c != ',' && c != close) {
			throw new IllegalArgumentException("json: " + c);
		}
		return c == ',';
	}

	private Object readValue() {
		char c = next();
		if (c == '"') {
			return readString();
		}
		if (c == '{') {
			ApiResponse o = new ApiResponse();
			if (!closes('}')) {
				do {
					if (next() != '"') {
						throw new IllegalArgumentException("json key");
					}
					String key = readString();
					if (next() != ':') {
						throw new IllegalArgumentException("json :");
					}
					Object v = readValue();
					if (v != null) {
						o.values.put(key, v);
					}
				} while (more('}'));
			}
			return o;
		}
		if (c == '[') {
			JsonArray a = new JsonArray();
			if (!closes(']')) {
				do {
					a.add(readValue());
				} while (more(']'));
			}
			return a;
		}
		int start = pos - 1;
		while (pos < text.length() && ",:]} \t\r\n".indexOf(text.charAt(pos)) < 0) {
			pos++;
		}
		String word = text.substring(start, pos);
		if (word.equals("true") || word.equals("false")) {
			return new Boolean(word.equals("true"));
		}
		if (word.equals("null")) {
			return null;
		}
		if (word.indexOf('.') >= 0 || word.indexOf('e') >= 0 || word.indexOf('E') >= 0) {
			return Double.valueOf(word);
		}
		return new Long(Long.parseLong(word));
	}

	private String readString() {
		StringBuffer sb = new StringBuffer();
		char c;
		while ((c = text.charAt(pos++)) != '"') {
			if (c == '\\') {
				c = text.charAt(pos++);
				if (c == 'u') {
					c = (char) Integer.parseInt(text.substring(pos, pos + 4), 16);
					pos += 4;
				} else if ("btnfr".indexOf(c) >= 0) {
					c = "\b\t\n\f\r".charAt("btnfr".indexOf(c));
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
