/*
 * Handles a type-9 request that encodes a 64-bit contact id and reads back a phone number and a
 * password. The id is one static field shared by all instances. Each constructor reloads it from
 * Settings, and when it is 0 it generates an id from the local address and stores it back. setData
 * must come before parseResponse, whose fields deliverResult then reads.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;

/**
 * 联系人
 * 
 */
public final class Contact extends BlockingRequest {

	// 联系人ID
	private static long contactId = 0;

	// 电话号码
	public PhoneNumber phoneNumber;

	// 密码
	public String password;

	// 是否需要自动保存
	private boolean autoSave;

	public Contact() {
		this.autoSave = true;
		contactId = Settings.getContactId();

		if (contactId == 0) {
			// 获取本地地址
			generateId(SocketManager.getInstance().getLocalAddress());

			Settings.setContactId(contactId);
		}
	}

	public Contact(final boolean autoSave) {
		this.autoSave = false;
		contactId = Settings.getContactId();

		if (contactId == 0) {
			// 获取本地地址
			generateId(SocketManager.getInstance().getLocalAddress());

			Settings.setContactId(contactId);
		}
	}

	@Override
	public final void setData(final byte data[]) {
		this.payload = data;
	}

	public final void parseResponse() {
		// 数据流
		ByteArrayInputStream stream = new ByteArrayInputStream(payload);

		phoneNumber = StreamIO.readPhoneNumber(stream);

		password = StreamIO.readString(stream);
	}

	/**
	 * Only acts when autoSave is set. With a nonzero number and a non-empty password, it stores the
	 * identity, logs in if the connection state is -1, and resets the id to 0. Otherwise, in state
	 * -1, it sends this request again.
	 */
	public final void deliverResult() {

		if (autoSave) {
			ConnectionManager manager = ConnectionManager.getInstance();

			System.out.println("phoneNumber.getLongInt()=" + phoneNumber.getValue());
			if (phoneNumber.getValue() != 0 && password.length() > 0) {
				Settings.setPhoneNumber(phoneNumber);
				Settings.setPassword(password);
				Settings.setSavedAt(System.currentTimeMillis());

				if (manager.getState() == -1) {
					LoginResponse req = new LoginResponse(phoneNumber, password);
					ConnectionManager.getInstance().send(req);
				}

				// Only the static copy is cleared; this method does not write 0 to Settings.
				contactId = 0;
			} else {
				if (manager.getState() == -1) {

					manager.send(this);
				}
			}
		}
	}

	// 写入联系人ID
	public final byte[] encodeRequest() {

		// 流对象
		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		StreamIO.writeLong(stream, contactId);

		return stream.toByteArray();
	}

	public final short getType() {
		return 9;
	}

	public static long getContactId() {
		return contactId;
	}

	public static String getIdHex() {
		// The low 32 bits are zero-padded to 8 hex digits and the high half is not, so an id of
		// 0x1000000ff gives "0x1" + "000000ff".
		String low = Integer.toHexString((int) contactId);
		String prefix = new String(new char[] { '0', '0', '0', '0', '0', '0', '0' }, 0, 8 - low.length());

		low = prefix + low;

		String high = Integer.toHexString((int) (contactId >>> 32));
		return "0x" + high + low;
	}

	public static long generateId(String addr) {
		int index;
		long idHigh;

		idHigh = 0;

		if (addr != null) {
			// A part that is not a number, as in a name with no dots, ends parsing and keeps the
			// bytes read so far, which may be none.
			try {
				index = addr.lastIndexOf('.');

				int i;
				for (i = 0; i < 3 && index >= 0; i++) {
					idHigh |= (long) ((Integer.parseInt(addr.substring(index + 1)) & 0xFF) << (i << 3));

					addr = addr.substring(0, index);
					index = addr.lastIndexOf('.');
				}

				idHigh |= (long) ((Integer.parseInt(addr.substring(index + 1)) & 0xFF) << (i << 3));
			} catch (NumberFormatException ignore) {
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Random r = new Random();
		long now = System.currentTimeMillis();
		r.setSeed(now);

		// Address bytes fill the low 32 bits, and two time-seeded random values from 0 to 65534
		// fill the high 32; the int's sign extension is shifted out. The clock, cut to 60 bits
		// with the top nibble set to 5, is then added, and the sum wraps on overflow.
		contactId = (idHigh & 0xFFFFFFFFL | (long) (r.nextInt(65535) << 16 | r.nextInt(65535)) << 32)
				+ (now & 0xFFFFFFFFFFFFFFFL | 0x5000000000000000L);

		return contactId;
	}
}
