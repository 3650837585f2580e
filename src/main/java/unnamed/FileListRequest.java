package unnamed;

import java.io.ByteArrayInputStream;

/**
 * Request of type 450 with an empty body, asking for the last contact backup. The reply is a status
 * (0 = a backup exists) and the backed-up contacts as XML, each an XorString.
 */
public final class FileListRequest extends BlockingRequest {
	private short status;
	private String[] items;

	public final void parseResponse() {
		ByteArrayInputStream in = new ByteArrayInputStream(this.payload);
		this.status = StreamIO.readShort(in);
		// The count comes first and sizes the array. Exactly that many XorStrings follow, in
		// order.
		this.items = new String[(int) StreamIO.readLength(in)];
		for (int i = 0; i < this.items.length; i++) {
			this.items[i] = StreamIO.readXorString(in);
		}
	}

	/**
	 * RestoreContactsThread reads the result after awaitResponse.
	 */
	public final void deliverResult() {
	}

	/**
	 * The type alone makes the request, so the body is always empty.
	 */
	public final byte[] encodeRequest() {
		return new byte[0];
	}

	public final short getType() {
		return 450;
	}

	public final void setData(byte[] payload) {
		this.payload = payload;
	}

	public final short getStatus() {
		return this.status;
	}

	public final String[] getItems() {
		return this.items;
	}
}
