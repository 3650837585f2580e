/*
 * Links namespace bindings, each a name and a value, into a chain toward a parent, so lookups find
 * the nearest binding first.
 */
package unnamed;

public final class XmlNamespace {
	public static final XmlNamespace EMPTY = new XmlNamespace(null,
			"", "");
	private String name;
	private String value;
	private XmlNamespace parent;

	public XmlNamespace(XmlNamespace parent, String name, String value) {
		this.parent = parent;
		this.name = name;
		this.value = value;
	}

	public final String getValue() {
		return this.value;
	}

	public final String getName() {
		return this.name;
	}

	public final XmlNamespace getParent() {
		return this.parent;
	}

	/**
	 * Walks from this binding up to the root; a null key throws.
	 */
	public final String lookupValue(String key) {
		XmlNamespace current = this;
		do {
			if (key.equals(current.name)) {
				return current.value;
			}
		} while ((current = current.parent) != null);

		return null;
	}

	public final String lookupName(String key) {
		XmlNamespace current = this;
		do {
			// A binding matches only if its value is the key and its name is not rebound nearer to
			// a different value. For example, with x bound to v under x bound to u,
			// lookupName("u") returns null because lookupValue("x") yields v.
			if (key.equals(current.value)
					&& key.equals(this.lookupValue(current.name))) {
				return current.name;
			}
		} while ((current = current.parent) != null);

		return null;
	}
}
