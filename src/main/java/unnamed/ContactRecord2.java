/*
 * Exchanges phone numbers for their contact details. encodeRequest writes the since date and
 * numbers; setData stores the reply, which parseResponse reads into parallel arrays where index i
 * of every array is entry i. deliverResult then needs those arrays: for each returned number found
 * locally, it writes each differing field into the stored record, saves it, and queues one
 * ContactEntry2 per written field. All queued changes go out in one sendBatch. size stays 0 until
 * parseResponse has run.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

/**
 * Request of type 418: sends a since date and a list of phone numbers, then parses a reply of
 * per-entry contact fields and applies any that differ to the local contact store.
 */
public final class ContactRecord2 extends BlockingRequest {
	/**
	 * since and contacts are the request inputs; all later fields come from the reply.
	 */
	private SchemeDate since;

	private PhoneNumber[] contacts;

	/**
	 * Reply date, stamped on every change entry queued by addChange.
	 */
	private SchemeDate date;

	/**
	 * Numbers from the reply, matched against local contacts by key in deliverResult.
	 */
	private PhoneNumber[] entries;

	private byte[] flags;

	private String[] name;

	private String[] company;

	private String[] department;

	private String[] title;

	private String[] address;

	private String[] email;

	private String[] phone;

	private String[] homepage;

	private String[] fax;

	private Object[] extras;

	private String[] remark;

	private String[] extraStrings;

	public ContactRecord2(SchemeDate since, PhoneNumber[] contacts) {
		this.since = since;
		this.contacts = contacts;
	}

	/**
	 * Uses the name array as the marker of a parsed reply.
	 */
	public final int size() {
		if (this.name == null) {
			return 0;
		} else {
			return this.name.length;
		}
	}

	/**
	 * Every getter below returns the field of the entry at index, and throws for an index at or
	 * past size().
	 */
	public final String getName(int index) {
		return this.name[index];
	}

	public final String getCompany(int index) {
		return this.company[index];
	}

	public final String getDepartment(int index) {
		return this.department[index];
	}

	public final String getTitle(int index) {
		return this.title[index];
	}

	public final String getAddress(int index) {
		return this.address[index];
	}

	public final String getEmail(int index) {
		return this.email[index];
	}

	public final String getPhone(int index) {
		return this.phone[index];
	}

	public final String getHomepage(int index) {
		return this.homepage[index];
	}

	public final String getFax(int index) {
		return this.fax[index];
	}

	public final String getRemark(int index) {
		return this.remark[index];
	}

	public final SchemeDate getDate() {
		return this.date;
	}

	/**
	 * Reply layout: date, a count, then per entry a phone number, a flag byte, nine strings,
	 * a byte block and two more strings, read in exactly this order; reordering any read misaligns
	 * every later field.
	 */
	public final void parseResponse() {
		ByteArrayInputStream array = new ByteArrayInputStream(this.payload);
		this.date = StreamIO.readSchemeDate(array);
		// The entry count is cast to int and sizes all twelve arrays before any entry is read.
		int length = (int) StreamIO.readLength(array);
		this.entries = new PhoneNumber[length];
		this.flags = new byte[length];
		this.name = new String[length];
		this.company = new String[length];
		this.department = new String[length];
		this.title = new String[length];
		this.address = new String[length];
		this.email = new String[length];
		this.phone = new String[length];
		this.homepage = new String[length];
		this.fax = new String[length];
		this.extras = new Object[length];
		this.remark = new String[length];
		this.extraStrings = new String[length];

		for (int i = 0; i < length; ++i) {
			this.entries[i] = StreamIO.readPhoneNumber(array);
			this.flags[i] = StreamIO.readByte(array);
			this.name[i] = StreamIO.readString(array);
			this.company[i] = StreamIO.readString(array);
			this.department[i] = StreamIO.readString(array);
			this.title[i] = StreamIO.readString(array);
			this.address[i] = StreamIO.readString(array);
			this.email[i] = StreamIO.readString(array);
			this.phone[i] = StreamIO.readString(array);
			this.homepage[i] = StreamIO.readString(array);
			this.fax[i] = StreamIO.readString(array);
			this.extras[i] = StreamIO.readBytes(array);
			this.remark[i] = StreamIO.readString(array);
			this.extraStrings[i] = StreamIO.readString(array);
		}

	}

	/**
	 * Of the reply fields, nine plus a fixed "y" marker are applied, while name and remark stay
	 * reachable only through the getters.
	 */
	public final void deliverResult() {
		Vector changes = new Vector();
		int length = this.entries.length;
		ConnectionManager manager = ConnectionManager.getInstance();

		for (int i = 0; i < length; ++i) {
			PhoneNumber phone = this.entries[i];
			int index;
			// -1 means no local contact has this number, and the entry is skipped.
			if ((index = ContactStore.findIndexByKey(phone)) != -1) {
				ContactEntry contact = ContactStore
						.getEntry(index);
				ContactRecord record = ContactStore.loadRecord(contact
						.getRecordId(), contact.getStoreName());
				// Each call pairs a record field id with a change position, e.g. company goes to
				// field 3 and is reported as position 2, while address goes to field 6 as position
				// 11.
				addChange(this.company[i],
						(byte) 3, changes, 2, contact, record);
				addChange(this.department[i],
						(byte) 4, changes, 3, contact, record);
				addChange(this.title[i],
						(byte) 5, changes, 4, contact, record);
				addChange(this.address[i], (byte) 6,
						changes, 11, contact, record);
				addChange(this.email[i],
						(byte) 9, changes, 5, contact, record);
				addChange(this.phone[i],
						(byte) 7, changes, 6, contact, record);
				addChange(this.homepage[i],
						(byte) 10, changes, 8, contact, record);
				addChange(this.fax[i],
						(byte) 8, changes, 7, contact, record);
				addChange(this.extraStrings[i],
						(byte) 11, changes, 10, contact, record);
				// Writes "y" into field 0, queuing a change with position 10 whenever the field
				// held anything else.
				addChange("y", (byte) 0,
						changes, 10, contact, record);
			}
		}

		// Nothing is sent when every field already matched.
		if (changes.size() > 0) {
			manager.sendBatch(changes);
		}

	}

	/**
	 * A differing field is saved at once, so a contact with three changed fields is saved three
	 * times and yields three changes. Stored "Acme" against reply "Acme Ltd" sets the field,
	 * saves, and queues position 2 for company. current must be non-null, and a null value always
	 * counts as a change.
	 */
	private void addChange(String value, byte fieldId,
			Vector changes, int position, ContactEntry contact,
			ContactRecord record) {
		String current;
		if (!(current = record.getField(fieldId)).equals(value)) {
			record.setField(fieldId, value);
			ContactStore.saveRecord(record, contact);
			changes.addElement(new ContactEntry2(contact
					.getAccount(), contact.getSortKey(),
					this.date, position));
		}

	}

	/**
	 * Request body: since date, count, then each phone number in order.
	 */
	public final byte[] encodeRequest() {
		ByteArrayOutputStream stream;
		StreamIO.writeSchemeDate(stream = new ByteArrayOutputStream(),
				this.since);
		int length;
		StreamIO
				.writeLength(stream, length = this.contacts.length);

		for (int i = 0; i < length; ++i) {
			StreamIO.writePhoneNumber(stream, this.contacts[i]);
		}

		return stream.toByteArray();
	}

	public final short getType() {
		return 418;
	}

	/**
	 * Stores the reply bytes that parseResponse reads.
	 */
	public final void setData(byte[] data) {
		this.payload = data;
	}
}
