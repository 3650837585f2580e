package unnamed;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes XML text straight to a Writer; a start tag stays open for attributes until content or
 * its end follows, and an element without content ends as "/>".
 */
public class XmlWriter2 extends XmlWriter {
	private final Writer out;
	private boolean tagOpen;

	public XmlWriter2(Writer out) {
		this.out = out;
	}

	/**
	 * Any content or child first ends the pending start tag with '>'.
	 */
	private void closeTag() throws IOException {
		if (tagOpen) {
			out.write('>');
			tagOpen = false;
		}
	}

	protected void writeStartTag(XmlNamespace namespace, String name) throws IOException {
		closeTag();
		out.write('<');
		out.write(name);
		// endTag writes namespaces.key as the closing name and then drops back to parent, so each
		// start needs exactly one endTag.
		namespaces = new ConfigStore(namespaces, namespace, name);
		tagOpen = true;
	}

	/**
	 * Only valid right after writeStartTag or another attribute, before any content; tagOpen is
	 * not checked.
	 */
	public void writeAttribute(String name, String value) throws IOException {
		out.write(' ');
		out.write(name);
		out.write("=\"");
		out.write(XmlUtil.escapeXml(value, 0));
		out.write('"');
	}

	public void writeCharacters(int type, String content) throws IOException {
		closeTag();
		out.write(XmlUtil.escapeXml(content, type));
	}

	public void endTag() throws IOException {
		// No content since the start tag, so the element ends as "/>".
		if (tagOpen) {
			out.write("/>");
			tagOpen = false;
		} else {
			out.write("</");
			out.write(namespaces.key);
			out.write('>');
		}
		namespaces = namespaces.parent;
	}

	/**
	 * Writes go out without escaping, after the start tag has been ended.
	 */
	public void write(char[] buf, int off, int len) throws IOException {
		closeTag();
		out.write(buf, off, len);
	}

	public void flush() throws IOException {
		out.flush();
	}

	public void close() throws IOException {
		out.close();
	}
}
