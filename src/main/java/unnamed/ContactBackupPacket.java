package unnamed;

import java.io.ByteArrayOutputStream;

// Type 452, the phone's contact list: len n, n x 12 Strings in constructor order (null as ""); reply short status.
public final class ContactBackupPacket extends BlockingRequest {
	private String[][] fields;

	public ContactBackupPacket(String[] names, String[] prefixes, String[] phones, String[] emails,
			String[] companies, String[] jobs, String[] addresses, String[] phones2, String[] urls,
			String[] notes, String[] dates, String[] remarks) {
		fields = new String[][] { names, prefixes, phones, emails, companies, jobs, addresses, phones2,
				urls, notes, dates, remarks };
	}

	public final short getType() {
		return 452;
	}

	public final byte[] encodeRequest() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int count = fields[0].length;
		StreamIO.writeLength(out, count);
		for (int i = 0; i < count; i++) {
			for (int f = 0; f < fields.length; f++) {
				StreamIO.writeString(out, fields[f][i] == null ? "" : fields[f][i]);
			}
		}
		return out.toByteArray();
	}

	public final void setData(byte[] data) {
		payload = data;
	}

	public final void parseResponse() {
	}

	public final void deliverResult() {
	}
}
