package unnamed;

/** An item that Rc4Cipher.quickSort can order (descending by compareTo). */
public interface OrderedKey {
	/**
	 * The sign follows Comparable: negative when this item orders below o.
	 */
	int compareTo(Object o);
}
