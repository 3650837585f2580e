/*
 * Escapes <, >, & and " as XML entities, so "a<b" becomes "a&lt;b", and copies other characters
 * unchanged.
 */
package unnamed;

public final class XmlUtil {

	private static int flags = 2;

	public static String escapeXml(String text, int methodType) {
		int length = text.length();
		StringBuffer sb = new StringBuffer(text.length());

		for (int i = 0; i < length; i++) {
			char c;
			switch (c = text.charAt(i)) {

			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '"':
				sb.append("&quot;");
				break;

			default:
				// flags is 2, so bit 0 is clear and characters from 128 up are copied as they are
				// rather than written as &#n;.
				if (c >= 128 && (flags & 1) != 0) {
					sb.append("&#" + ((int) c) + ";");
				} else {
					sb.append(c);
				}
				break;
			}
		}

		return sb.toString();
	}
}
