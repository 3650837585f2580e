package unnamed;

/**
 * Where a message is stored: the record id in its index store (-1 = not saved yet) and the name
 * of that index store.
 */
public final class CodeMessage {
	private final int code;
	private final String message;

	public CodeMessage(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
