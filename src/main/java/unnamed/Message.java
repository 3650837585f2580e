package unnamed;

/**
 * A frame's header as the client sees it: id is the command code, flags the sequence byte.
 */
public abstract class Message {
	/**
	 * The sequence byte. A reply is matched to its request by id and this value.
	 */
	protected byte flags;

	public abstract short getId();

	public final byte getFlags() {
		return flags;
	}
}
