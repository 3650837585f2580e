package unnamed;

import java.util.Vector;

/**
 * A start tag (type 64) or end tag (type 16) event; getValue gives the namespace.
 */
public class ElementInfo extends ParseEvent {
	private String localName;
	private String namespaceUri;
	private Vector attributes;
	private XmlNamespace scope;
	private boolean empty;

	ElementInfo(int type, String qname, String localName, String namespaceUri,
			Vector attributes, XmlNamespace scope, boolean empty) {
		super(type, qname);
		this.localName = localName;
		this.namespaceUri = namespaceUri;
		this.attributes = attributes;
		this.scope = scope;
		this.empty = empty;
	}

	public String getLocalName() {
		return localName;
	}

	public String getNamespaceUri() {
		return namespaceUri;
	}

	public String getValue() {
		return namespaceUri;
	}

	public Vector getAttributes() {
		return attributes;
	}

	public XmlNamespace getScope() {
		return scope;
	}

	public boolean isEmpty() {
		return empty;
	}
}
