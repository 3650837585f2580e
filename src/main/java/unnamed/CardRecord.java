/*
 * Request of type 6 that sends an empty body and decodes its response payload into an SmsSender
 * through StreamIO.
 */
package unnamed;

import java.io.ByteArrayInputStream;

public final class CardRecord extends BlockingRequest {
	private SmsSender card;

	public final void parseResponse() {
		card = StreamIO.readSmsSender(new ByteArrayInputStream(payload));
	}

	/**
	 * Nothing is delivered, so the decoded card stays private to this object.
	 */
	public final void deliverResult() {
	}

	public final byte[] encodeRequest() {
		return new byte[0];
	}

	public final short getType() {
		return 6;
	}

	public final void setData(byte[] payload) {
		this.payload = payload;
	}
}
