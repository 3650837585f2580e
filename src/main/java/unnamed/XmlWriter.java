package unnamed;

import java.io.IOException;
import java.io.Writer;

public abstract class XmlWriter extends Writer{

	protected ConfigStore namespaces = new ConfigStore(null, XmlNamespace.EMPTY, null);

	/**
	 * Writes an attribute.
	 */
	public abstract void writeAttribute(String name, String value)
			throws IOException;

	/**
	 * Writes an attribute in the given namespace, declaring a generated
	 * prefix when none is bound yet.
	 */
	public final void writeNamespacedAttribute(String namespace, String name,
			String value) throws IOException {

		// A null or empty namespace writes a plain attribute name.
		if (namespace != null && !"".equals(namespace)) {
			String p = namespaces.payload.lookupName(namespace);
			if (p == null || p.equals("")) {
				// Picks the first free generated prefix, p0, p1 and so on, that is not bound yet,
				// then declares it before use.
				for (int i = 0;; i++) {
					p = "p" + i;
					if (namespaces.payload.lookupValue(p) == null) {
						break;
					}
				}
				namespaces.payload = new XmlNamespace(namespaces.payload, p,
						namespace);
				writeAttribute("xmlns:" + p, namespace);
			}

			writeAttribute(p + ":" + name, value);

		} else {
			writeAttribute(name, value);
		}
	}

	/**
	 * Starts an element: writes its qualified name using the given namespace context object,
	 * followed by the xmlns declaration it needs.
	 */
	public final void startTag(XmlNamespace nc, String namespace,
			String name) throws IOException {

		// Finds an entry specific for the given namespace

		if (nc == null) {
			nc = namespaces.payload;
		}

		if (namespace == null) {
			namespace = "";
		}
		String p = nc.lookupName(namespace);
		if (p == null) {
			// An unbound namespace gets the default (empty) prefix in a new context entry.
			nc = new XmlNamespace(nc, "", namespace);
			p = "";
		}

		// `p' is the prefix to use (possibly the null string), and nc is the
		// namespace context entry that maps to the given namespace

		name = p.length() == 0 ? name : p + ':' + name;

		// The context is remembered before writeStartTag, so any entries added after it are new
		// and need xmlns attributes.
		XmlNamespace localNC = namespaces.payload;
		writeStartTag(nc, name);

		if (nc != localNC) { // xmlns[:prefix]="namespace" needed?

			// Looks for the assignment that was made

			XmlNamespace tmpNc = nc;
			boolean found = false;
			// Walks from the newest entry up to the saved context and writes at most one xmlns
			// declaration, for a binding the saved context lacks.
			while (true) {
				String prefix = tmpNc.getName();
				String namespace2 = tmpNc.getValue();

				if (nc.lookupValue(prefix).equals(namespace2)
						&& !namespace2.equals(localNC.lookupValue(prefix))
						&& !found) {
					found = true;
					writeAttribute(prefix.equals("") ? "xmlns" : ("xmlns:" + prefix),
							namespace2);
				}
				if ((tmpNc = tmpNc.getParent()) == null || tmpNc == localNC) {
					break;
				}
			}
		}
	}

	/**
	 * Writes characters.
	 */
	public abstract void writeCharacters(int type, String content) throws IOException;

	/**
	 * Called with the namespace context and the qualified name.
	 */
	protected abstract void writeStartTag(XmlNamespace namespace, String qname) throws IOException;

	/**
	 * Ends the element most recently started.
	 */
	public abstract void endTag() throws IOException;
	
}
