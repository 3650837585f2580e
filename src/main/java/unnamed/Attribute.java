package unnamed;

/**
 * A name and value; the prefix holds the attribute's namespace, "" for a plain attribute.
 */
public class Attribute {
	private String prefix;
	private String name;
	private String value;

	public Attribute(String name, String value) {
		this("", name, value);
	}

	Attribute(String prefix, String name, String value) {
		this.prefix = prefix;
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getValue() {
		return value;
	}
}
