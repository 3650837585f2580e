package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

/**
 * Reads XML text as events: start tag 64, end tag 16, text 128, blank text 256, end of document
 * 8. Declarations, processing instructions and comments are skipped; CDATA is text; an empty
 * element gives a start and an end event. Attribute values are kept as written, entities decoded.
 */
public class XmlReader extends EventReader {
	private final Reader in;
	/**
	 * -2 means no character has been looked at yet; -1 is the end of input from the Reader.
	 */
	private int ch = -2;
	private int line = 1;
	private ParseEvent peeked;
	private ParseEvent pendingEnd;
	private XmlNamespace scope = XmlNamespace.EMPTY;
	private final Vector scopes = new Vector();

	public XmlReader(Reader in) {
		this.in = in;
	}

	public ParseEvent peek() throws IOException {
		if (peeked == null) {
			peeked = read();
			// The line stored is the one current after the event was read, so it is where the
			// event ends.
			peeked.position = line;
		}
		return peeked;
	}

	public ParseEvent next() throws IOException {
		ParseEvent event = peek();
		peeked = null;
		return event;
	}

	private int look() throws IOException {
		if (ch == -2)
			ch = in.read();
		return ch;
	}

	private int take() throws IOException {
		int c = look();
		// Lines are counted only when a newline is taken, so repeated look() calls never count one
		// twice.
		ch = -2;
		if (c == '\n')
			line++;
		return c;
	}

	private ParseFailure fail(String message) {
		return new ParseFailure(message, null, line, -1);
	}

	private ParseEvent read() throws IOException {
		// The end event of an empty element waits here, so it follows its start without reading
		// input.
		if (pendingEnd != null) {
			ParseEvent event = pendingEnd;
			pendingEnd = null;
			return event;
		}
		while (true) {
			int c = look();
			if (c == -1)
				return new ParseEvent(8, null);
			if (c != '<')
				return text();
			take();
			c = look();
			if (c == '?') {
				readUntil("?>");
			} else if (c == '!') {
				// After "<!", '-' starts a comment and '[' starts CDATA. readUntil returns
				// "[CDATA[...", and substring(7) drops that prefix. Anything else is skipped to
				// the first '>'.
				take();
				if (look() == '-')
					readUntil("-->");
				else if (look() == '[')
					return new ParseEvent(128, readUntil("]]>").substring(7));
				else
					readUntil(">");
			} else if (c == '/') {
				take();
				String qname = name();
				skipSpace();
				if (take() != '>')
					throw fail("> expected");
				// Besides building the event, end() restores the namespace scope saved by the
				// start tag.
				return end(qname);
			} else {
				return startTag();
			}
		}
	}

	private String readUntil(String end) throws IOException {
		StringBuffer sb = new StringBuffer();
		int k = end.length();
		while (true) {
			int c = take();
			if (c == -1)
				throw fail("unexpected end");
			sb.append((char) c);
			// After each char the buffer's tail is compared with end and cut off on a match, e.g.
			// "a-->" with "-->" gives "a". The end of input before a match throws.
			int n = sb.length() - k;
			boolean match = n >= 0;
			for (int i = 0; match && i < k; i++)
				match = sb.charAt(n + i) == end.charAt(i);
			if (match) {
				sb.setLength(n);
				return sb.toString();
			}
		}
	}

	private void entity(StringBuffer sb) throws IOException {
		// Everything up to the next ';' is the name. Numeric references become one char, so only
		// values up to 0xFFFF survive, e.g. "#65" gives 'A'. Unknown names are kept as "&name;".
		String name = readUntil(";");
		if (name.startsWith("#x"))
			sb.append((char) Integer.parseInt(name.substring(2), 16));
		else if (name.startsWith("#"))
			sb.append((char) Integer.parseInt(name.substring(1)));
		else if (name.equals("lt"))
			sb.append('<');
		else if (name.equals("gt"))
			sb.append('>');
		else if (name.equals("amp"))
			sb.append('&');
		else if (name.equals("quot"))
			sb.append('"');
		else if (name.equals("apos"))
			sb.append('\'');
		else
			sb.append('&').append(name).append(';');
	}

	private ParseEvent text() throws IOException {
		StringBuffer sb = new StringBuffer();
		while (look() != -1 && look() != '<') {
			int c = take();
			if (c == '&')
				entity(sb);
			else
				sb.append((char) c);
		}
		String s = sb.toString();
		// Text of only whitespace is 256, so callers can skip it; the text itself is kept
		// untrimmed.
		return new ParseEvent(s.trim().length() == 0 ? 256 : 128, s);
	}

	private void skipSpace() throws IOException {
		// Every char up to ' ' counts as space, including control characters.
		while (look() != -1 && look() <= ' ')
			take();
	}

	private String name() throws IOException {
		StringBuffer sb = new StringBuffer();
		int c;
		// A name ends at space or a control char, '=', '/' or '>'.
		while ((c = look()) > ' ' && "=/>".indexOf(c) < 0)
			sb.append((char) take());
		if (sb.length() == 0)
			throw fail("name expected");
		return sb.toString();
	}

	private ParseEvent startTag() throws IOException {
		String qname = name();
		Vector raw = new Vector();
		// The outer scope is saved before xmlns attributes replace it; the matching end() pops it.
		scopes.addElement(scope);
		while (true) {
			skipSpace();
			int c = look();
			if (c == -1)
				throw fail("unexpected end");
			if (c == '>' || c == '/')
				break;
			String name = name();
			skipSpace();
			if (take() != '=')
				throw fail("= expected");
			skipSpace();
			int quote = take();
			if (quote != '"' && quote != '\'')
				throw fail("quote expected");
			StringBuffer sb = new StringBuffer();
			while ((c = take()) != quote) {
				if (c == -1)
					throw fail("unexpected end");
				if (c == '&')
					entity(sb);
				else
					sb.append((char) c);
			}
			String value = sb.toString();
			// Namespace declarations change the scope and are not listed as attributes.
			if (name.equals("xmlns"))
				scope = new XmlNamespace(scope, "", value);
			else if (name.startsWith("xmlns:"))
				scope = new XmlNamespace(scope, name.substring(6), value);
			else {
				raw.addElement(name);
				raw.addElement(value);
			}
		}
		// After '/', only '>' may follow.
		boolean empty = take() == '/';
		if (empty && take() != '>')
			throw fail("> expected");
		Vector attributes = new Vector();
		// Prefixes are resolved only once the whole tag is read, so an xmlns declared later in the
		// same tag still applies. Unprefixed attributes and unknown prefixes get no namespace and
		// keep the full name.
		for (int i = 0; i < raw.size(); i += 2) {
			String name = (String) raw.elementAt(i);
			String value = (String) raw.elementAt(i + 1);
			int colon = name.indexOf(':');
			String ns = colon < 0 ? null : scope.lookupValue(name.substring(0, colon));
			attributes.addElement(ns == null ? new Attribute(name, value)
					: new Attribute(ns, name.substring(colon + 1), value));
		}
		ElementInfo start = element(64, qname, attributes, empty);
		if (empty)
			pendingEnd = end(qname);
		return start;
	}

	private ElementInfo element(int type, String qname, Vector attributes, boolean empty) {
		int colon = qname.indexOf(':');
		// Unprefixed element names take the default namespace "". With an unknown prefix the full
		// qname is the local name and the namespace is "".
		String ns = scope.lookupValue(colon < 0 ? "" : qname.substring(0, colon));
		return new ElementInfo(type, qname, ns == null ? qname : qname.substring(colon + 1),
				ns == null ? "" : ns, attributes, scope, empty);
	}

	private ParseEvent end(String qname) {
		ElementInfo event = element(16, qname, null, false);
		// A stray end tag with nothing saved leaves the scope as it is.
		if (!scopes.isEmpty()) {
			scope = (XmlNamespace) scopes.lastElement();
			scopes.removeElementAt(scopes.size() - 1);
		}
		return event;
	}
}
