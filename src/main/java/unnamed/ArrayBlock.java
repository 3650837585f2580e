package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Request of type 419: asks which of the given numbers are iUU users. The reply holds one byte per
 * number (1 = user, 0 = not), which updates the users' marks in ContactStore.
 */
public final class ArrayBlock extends BlockingRequest {
	private PhoneNumber[] numbers;
	private byte[] flags;

	public ArrayBlock(PhoneNumber[] numbers) {
		this.numbers = numbers;
	}

	/**
	 * Stored as applyDiffs reads them: -1 for a non-user, 1 for a user.
	 */
	public final void parseResponse() {
		ByteArrayInputStream in = new ByteArrayInputStream(this.payload);
		this.flags = new byte[(int) StreamIO.readLength(in)];
		for (int i = 0; i < this.flags.length; i++) {
			this.flags[i] = StreamIO.readByte(in) == 1 ? (byte) 1 : (byte) -1;
		}
	}

	public final void deliverResult() {
		ContactStore.applyDiffs(this.numbers, this.flags);
	}

	public final byte[] encodeRequest() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StreamIO.writeLength(out, this.numbers.length);
		for (int i = 0; i < this.numbers.length; i++) {
			StreamIO.writePhoneNumber(out, this.numbers[i]);
		}
		return out.toByteArray();
	}

	public final short getType() {
		return 419;
	}

	public final void setData(byte[] payload) {
		this.payload = payload;
	}
}
