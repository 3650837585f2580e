package unnamed;

/**
 * A name and value in a namespace, "" for a plain attribute.
 */
public class Attribute {
	private String namespace;
	private String name;
	private String value;

	public Attribute(String name, String value) {
		this("", name, value);
	}

	Attribute(String namespace, String name, String value) {
		this.namespace = namespace;
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getValue() {
		return value;
	}
}
