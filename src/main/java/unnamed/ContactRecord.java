package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * The stored contact card: 12 string fields by id (0 app user "y"/"n", 1 name, 2 mobile,
 * 3 company, 4 department, 5 title, 6 address, 7 phone, 8 fax, 9 email, 10 homepage, 11 note).
 * Bytes: int field count, then the fields in id order as StreamIO strings.
 */
public final class ContactRecord {
	private String[] fields = new String[12];

	public ContactRecord() {
		for (int i = 0; i < fields.length; i++)
			fields[i] = "";
	}

	public String getField(byte id) {
		return fields[id];
	}

	public void setField(byte id, String value) {
		fields[id] = value;
	}

	public static ContactRecord fromBytes(byte[] data) {
		ByteArrayInputStream in = new ByteArrayInputStream(data);
		ContactRecord record = new ContactRecord();
		StreamIO.readInt(in);
		for (int i = 0; i < record.fields.length; i++)
			record.fields[i] = StreamIO.readString(in);
		return record;
	}

	public static byte[] toBytes(ContactRecord record) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StreamIO.writeInt(out, record.fields.length);
		for (int i = 0; i < record.fields.length; i++)
			StreamIO.writeString(out, record.fields[i]);
		return out.toByteArray();
	}
}
