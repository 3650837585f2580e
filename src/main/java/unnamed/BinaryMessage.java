package unnamed;

public abstract class BinaryMessage extends Message {
	/**
	 * The outgoing payload.
	 */
	public abstract byte[] getData();
}
