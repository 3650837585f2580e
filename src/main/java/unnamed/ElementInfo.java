package unnamed;

import java.util.Vector;

/**
 * A start tag (type 64) or end tag (type 16) event; getValue gives the namespace.
 */
public class ElementInfo extends ParseEvent {
	private String localName;
	private String namespaceUri;
	private Vector attributes;
	private XmlNamespace schema;
	private boolean empty;

	ElementInfo(int type, String qname, String localName, String namespaceUri,
			Vector attributes, XmlNamespace schema, boolean empty) {
		super(type, qname);
		this.localName = localName;
		this.namespaceUri = namespaceUri;
		this.attributes = attributes;
		this.schema = schema;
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

	public XmlNamespace getSchema() {
		return schema;
	}

	public boolean isEmpty() {
		return empty;
	}
}
