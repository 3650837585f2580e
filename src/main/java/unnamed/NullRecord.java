/*
 * A type-0 request with an empty body that keeps any reply bytes unparsed and saves Settings when
 * its result is delivered.
 */
package unnamed;

public final class NullRecord extends BlockingRequest {
	public final short getType() {
		return 0;
	}

	public final void parseResponse() {
	}

	public final void deliverResult() {
		Settings.getInstance().save();
	}

	public final byte[] encodeRequest() {
		return new byte[0];
	}

	public final void setData(byte[] data) {
		this.payload = data;
	}
}
