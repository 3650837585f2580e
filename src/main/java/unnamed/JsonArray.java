package unnamed;

import java.util.Vector;

/**
 * A JSON array read by ApiResponse.
 */
public final class JsonArray {
	private final Vector items = new Vector();

	/**
	 * Package-private: filled inside this package and read elsewhere only through size and get.
	 */
	final void add(Object value) {
		items.addElement(value);
	}

	public final int size() {
		return items.size();
	}

	public final Object get(int index) {
		return items.elementAt(index);
	}
}
