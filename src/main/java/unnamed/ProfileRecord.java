/*
 * Sends a request with an empty body and reads a single SchemeDate from the reply payload;
 * deliverResult passes that date to Settings.setLastBackupTime.
 */
package unnamed;

import java.io.ByteArrayInputStream;

public final class ProfileRecord extends BlockingRequest {
	private SchemeDate profile;

	public final void parseResponse() {
		this.profile = StreamIO.readSchemeDate(new ByteArrayInputStream(this.payload));
	}

	public final SchemeDate getProfile() {
		return this.profile;
	}

	public final void deliverResult() {
		Settings.setLastBackupTime(this.profile);
	}

	public final byte[] encodeRequest() {
		return new byte[0];
	}

	public final short getType() {
		return 451;
	}

	public final void setData(byte[] payload) {
		this.payload = payload;
	}
}
