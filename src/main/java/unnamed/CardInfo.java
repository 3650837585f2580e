package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * Request of type 416: saves the user's own card on the server. Body: share flag, the ten card
 * fields 1, 3..11, a byte block, a string, and whether this request changes the sharing; the reply
 * is a status nobody waits for.
 */
public final class CardInfo extends BlockingRequest {
	private boolean share;
	private String[] fields;
	private byte[] bytes;
	private String text;
	private boolean shareChange;

	public CardInfo(boolean share, String name, String company, String department, String title,
			String address, String phone, String fax, String email, String homepage, String note,
			byte[] bytes, String text, boolean shareChange) {
		this.share = share;
		this.fields = new String[] { name, company, department, title, address, phone, fax, email,
				homepage, note };
		this.bytes = bytes;
		this.text = text;
		this.shareChange = shareChange;
	}

	public final void parseResponse() {
	}

	public final void deliverResult() {
	}

	public final byte[] encodeRequest() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StreamIO.writeByte(out, (byte) (this.share ? 1 : 0));
		for (int i = 0; i < this.fields.length; i++) {
			StreamIO.writeString(out, this.fields[i]);
		}
		StreamIO.writeBytes(out, this.bytes);
		StreamIO.writeString(out, this.text);
		StreamIO.writeByte(out, (byte) (this.shareChange ? 1 : 0));
		return out.toByteArray();
	}

	public final short getType() {
		return 416;
	}

	public final void setData(byte[] payload) {
		this.payload = payload;
	}
}
