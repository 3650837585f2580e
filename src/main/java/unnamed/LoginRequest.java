package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Type 2: trades the stored login info for a number and password (reply as Contact's).
 */
public final class LoginRequest extends BlockingRequest {
	public PhoneNumber user;
	public String password;

	public final short getType() {
		return 2;
	}

	public final byte[] encodeRequest() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The saved login info is sent as it is; it is "" when none was saved.
		StreamIO.writeString(out, Settings.getLoginInfo());
		return out.toByteArray();
	}

	public final void setData(byte[] data) {
		payload = data;
	}

	public final void parseResponse() {
		ByteArrayInputStream in = new ByteArrayInputStream(payload);
		// The reply holds the number first, then the password string, in that order.
		user = StreamIO.readPhoneNumber(in);
		password = StreamIO.readString(in);
	}

	public final void deliverResult() {
	}
}
