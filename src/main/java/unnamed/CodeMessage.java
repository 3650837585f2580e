package unnamed;

/**
 * Where a message is stored: the record id in its index store (-1 = not saved yet) and the name
 * of that index store.
 */
public final class CodeMessage {
	private final int recordId;
	private final String storeName;

	public CodeMessage(int recordId, String storeName) {
		this.recordId = recordId;
		this.storeName = storeName;
	}

	public int getRecordId() {
		return recordId;
	}

	public String getStoreName() {
		return storeName;
	}
}
