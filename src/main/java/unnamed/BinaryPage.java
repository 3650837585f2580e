package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * Element that can hand element creation to a delegate, and that reads and writes its name,
 * attributes and content through the event reader and writer.
 */
public final class BinaryPage extends BaseElement {
	protected String localName;
	protected String namespaceUri;
	private Vector attributes;
	private BaseElement delegate;
	private XmlNamespace scope;

	/**
	 * Goes to the delegate once setDelegate has given one; otherwise the superclass handles it.
	 */
	public final BinaryPage createElement(String namespace, String name) {
		if (delegate == null)
			return super.createElement(namespace, name);
		else
			return delegate.createElement(namespace, name);
	}

	private Attribute getAttribute(int i) {
		return (Attribute) attributes.elementAt(i);
	}

	private int getAttributeCount() {
		if (attributes == null)
			return 0;
		else
			return attributes.size();
	}

	public final String getLocalName() {
		return localName;
	}

	public final String getNamespaceUri() {
		return namespaceUri;
	}

	/**
	 * Matches only attributes whose namespace equals the empty string, so an attribute with the
	 * same name in a namespace is skipped. Returns defaultValue when nothing matches, including
	 * when there are no attributes.
	 */
	public final String getAttributeValue(String name, String defaultValue) {
		String namespace = "";
		int i = getAttributeCount();
		Attribute attribute = null;
		int j = 0;
		do {
			if (j >= i)
				break;
			Attribute candidate = getAttribute(j);
			if (name.equals(candidate.getName())
					&& (namespace == null || namespace.equals(candidate.getNamespace()))) {
				attribute = candidate;
				break;
			}
			j++;
		} while (true);
		if (attribute == null)
			return defaultValue;
		else
			return attribute.getValue();
	}

	/**
	 * The start event must come first; its name, attributes and namespace scope are stored before the
	 * children are parsed, so write can echo them later.
	 */
	public final void parse(EventReader eventreader) throws IOException {
		ElementInfo elementinfo = (ElementInfo) eventreader.next();
		localName = elementinfo.getLocalName();
		namespaceUri = elementinfo.getNamespaceUri();
		attributes = elementinfo.getAttributes();
		scope = elementinfo.getScope();
		super.parse(eventreader);
		// A non-empty element with no parsed children gets one empty text child, so writing it
		// back does not turn it into an empty element.
		if (elementinfo != null && !elementinfo.isEmpty()
				&& countChildren() == 0) {
			addText(256, "");
		}
		String namespace = elementinfo.getNamespaceUri();
		String name = elementinfo.getLocalName();
		// the element must be closed by a matching end event
		if (eventreader.peek().getType() == 16
				&& (namespace == null || namespace.equals(eventreader.peek().getValue()))
				&& (name == null || name.equals(eventreader.peek()
						.getLocalName()))) {
			eventreader.next();
		} else {
			// Any other next event, or a name that does not match, fails the parse with the
			// reader's position.
			throw new ParseFailure((new StringBuffer())
					.append("unexpected: ").append(eventreader.peek())
					.toString(), null, eventreader.peek().getPosition(), -1);
		}
		return;
	}

	/**
	 * Replaces an attribute that has the same name and namespace, keeping its place; otherwise
	 * appends. Searching from the end finds the newest duplicate first.
	 */
	public final void setAttribute(String name, String value) {
		Attribute attribute = new Attribute(name, value);
		if (attributes == null) {
			attributes = new Vector();
		} else {
			for (int i = attributes.size() - 1; i >= 0; i--) {
				Attribute old = (Attribute) attributes.elementAt(i);
				if (old.getName().equals(attribute.getName())
						&& old.getNamespace().equals(attribute.getNamespace())) {
					attributes.setElementAt(attribute, i);
					return;
				}
			}

		}
		attributes.addElement(attribute);
	}

	protected final void setDelegate(BaseElement parent) {
		delegate = parent;
	}

	/**
	 * Writes the qualified name, then each attribute in stored order, then the content.
	 */
	public final void write(XmlWriter xmlwriter) throws IOException {
		xmlwriter.startTag(scope, namespaceUri, localName);
		int i = getAttributeCount();
		for (int j = 0; j < i; j++) {
			Attribute attribute = getAttribute(j);
			xmlwriter.writeNamespacedAttribute(attribute.getNamespace(),
					attribute.getName(), attribute.getValue());
		}

		writeContent(xmlwriter);
		xmlwriter.endTag();
	}
}
