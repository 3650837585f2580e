package unnamed;

/**
 * Work pushed by the server; the reply to it goes back with the push's id and flags.
 */
public abstract class BaseTask extends ContentMessage {
	protected byte[] data;

	public abstract void setData(byte[] data);

	public abstract void deserializeInput();

	public abstract boolean processMessage();

	public abstract byte[] getResponse();

	public abstract short getCommandCode();

	public final short getId() {
		return getCommandCode();
	}

	public final byte[] getPayload() {
		return getResponse();
	}
}
