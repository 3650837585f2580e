package unnamed;

public abstract class ContentMessage extends Message {
	/**
	 * The outgoing payload.
	 */
	public abstract byte[] getPayload();
}
