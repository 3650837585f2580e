package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * A node with ordered children: elements (type 4) and texts kept with the event type they were
 * read as.
 */
public abstract class BaseElement {
	Vector children = new Vector();
	Vector types = new Vector();

	/**
	 * Creates an element without attaching it; callers attach it with addChild(4, element).
	 */
	public BinaryPage createElement(String namespace, String name) {
		BinaryPage page = new BinaryPage();
		page.namespaceUri = namespace;
		page.localName = name;
		return page;
	}

	public void addChild(int type, BaseElement child) {
		children.addElement(child);
		types.addElement(new Integer(type));
		if (type == 4)
			((BinaryPage) child).setDelegate(this);
	}

	public void addText(int type, String text) {
		children.addElement(text);
		types.addElement(new Integer(type));
	}

	public int countChildren() {
		return children.size();
	}

	/**
	 * The first child element with the given local name, or null.
	 */
	public BinaryPage getChild(String name) {
		for (int i = 0; i < children.size(); i++) {
			if (((Integer) types.elementAt(i)).intValue() == 4
					&& name.equals(((BinaryPage) children.elementAt(i)).getLocalName()))
				return (BinaryPage) children.elementAt(i);
		}
		return null;
	}

	/**
	 * Reads children up to, not including, the end tag or end of document that closes them.
	 */
	public void parse(EventReader reader) throws IOException {
		while (true) {
			int type = reader.peek().getType();
			if (type == 16 || type == 8)
				return;
			if (type == 64) {
				BinaryPage page = new BinaryPage();
				addChild(4, page);
				page.parse(reader);
			} else {
				addText(type, reader.next().getText());
			}
		}
	}

	public void write(XmlWriter writer) throws IOException {
		writeContent(writer);
	}

	public void writeContent(XmlWriter writer) throws IOException {
		for (int i = 0; i < children.size(); i++) {
			int type = ((Integer) types.elementAt(i)).intValue();
			if (type == 4)
				((BaseElement) children.elementAt(i)).write(writer);
			else
				writer.writeCharacters(type, (String) children.elementAt(i));
		}
	}
}
