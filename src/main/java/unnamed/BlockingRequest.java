package unnamed;

/**
 * A request whose reply is matched by MessageDispatcher (same id and sequence); a caller may block
 * on awaitResponse until the reply has been parsed, the request was released, or 30 s passed.
 */
public abstract class BlockingRequest extends BinaryMessage {
	private static final long TIMEOUT = 30000L;
	protected byte[] payload;
	private boolean responded;
	private boolean released;
	private boolean timedOut;

	public abstract short getType();

	public abstract byte[] encodeRequest();

	public abstract void setData(byte[] data);

	public abstract void parseResponse();

	public abstract void deliverResult();

	public final short getId() {
		return getType();
	}

	/**
	 * Encoded anew on each call, so a request may be sent again.
	 */
	public final byte[] getData() {
		return encodeRequest();
	}

	public final void setSequence(byte sequence) {
		flags = sequence;
	}

	public final synchronized void awaitResponse() {
		long end = System.currentTimeMillis() + TIMEOUT;
		long left;
		while (!responded && !released && (left = end - System.currentTimeMillis()) > 0) {
			try {
				wait(left);
			} catch (InterruptedException e) {
			}
		}
		timedOut = !responded && !released;
	}

	final synchronized void markResponded() {
		responded = true;
		notifyAll();
	}

	/**
	 * Wakes the waiters of a request that will get no reply (connection replaced).
	 */
	final synchronized void release() {
		released = true;
		notifyAll();
	}

	public final boolean isResponded() {
		return responded;
	}

	public final boolean isTimedOut() {
		return timedOut;
	}
}
