/*
 * Carries one outgoing message as a blocking request. The constructor copies addresses, date,
 * kind, text and parts from a MessageData, and encodeRequest serialises them. parseResponse reads
 * a short count and a byte block from the reply payload, and deliverResult hands the record to an
 * SmsSendWorker thread. Five vectors collect phone numbers; the getters return snapshot arrays of
 * them. The static package accessors expose the live vectors, the lock object and the other
 * private fields, so other classes can read and update that shared state.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

public final class GroupRecord extends BlockingRequest {
	private PhoneNumber[] items;
	private SchemeDate time;
	private byte kind;
	private String text;
	private Object[] values;
	private byte[] types;
	private byte[] data;
	/**
	 * Starts false and is changed only through markLoaded.
	 */
	private boolean loaded = false;
	/**
	 * Shared monitor handed out by getLock and lockOf; this class itself never synchronises on it.
	 */
	private Object lock = new Object();
	private Vector pendingNodes = new Vector();
	private Vector readyNodes = new Vector();
	private Vector doneNodes = new Vector();
	private Vector smsSentNodes = new Vector();
	private Vector smsFailedNodes = new Vector();
	private short count;
	private String[] names = new String[0]; // none while no text was split for carrier SMS
	/**
	 * Filled from the same getKind value as kind.
	 */
	private byte level;
	private boolean flagged;

	public GroupRecord(MessageData message) {
		this.items = message.getAddresses();
		this.time = message.getDate();
		this.text = message.getText();
		// Null text and null parts become empty values, so encodeRequest can write them without
		// null checks.
		if (this.text == null) {
			this.text = "";
		}
		this.kind = message.getKind();
		this.values = message.getParts();
		if (this.values == null) {
			this.values = new Object[0];
		}
		this.types = message.getPartKinds();
		if (this.types == null) {
			this.types = new byte[0];
		}
		this.level = message.getKind();
		// Flagged if the part kinds contain a voice or a picture part.
		this.flagged = MessageStore.containsVoice(message.getPartKinds())
				|| MessageStore.containsImage(this.types);
	}

	/**
	 * The payload holds a short count, then a length, then that many single bytes read into data;
	 * a length of 0 leaves an empty array. setData must have stored a payload first, as it is read
	 * directly here.
	 */
	public final void parseResponse() {
		ByteArrayInputStream in = new ByteArrayInputStream(this.payload);
		this.count = StreamIO.readShort(in);
		int length = (int) StreamIO.readLength(in);
		this.data = new byte[length];
		for (int i = 0; i < length; ++i) {
			this.data[i] = StreamIO.readByte(in);
		}
	}

	public final void deliverResult() {
		// Sending runs on a separate thread, so this call returns at once.
		new SmsSendWorker(this).start();
	}

	/**
	 * Copies the vector into a fresh array, so later changes to the vector leave the result as it
	 * was; the three getters below work the same way.
	 */
	public final PhoneNumber[] getDoneItems() {
		PhoneNumber[] result = new PhoneNumber[this.doneNodes.size()];
		this.doneNodes.copyInto(result);
		return result;
	}

	public final PhoneNumber[] getPendingItems() {
		PhoneNumber[] result = new PhoneNumber[this.pendingNodes.size()];
		this.pendingNodes.copyInto(result);
		return result;
	}

	public final PhoneNumber[] getSmsSentItems() {
		PhoneNumber[] result = new PhoneNumber[this.smsSentNodes.size()];
		this.smsSentNodes.copyInto(result);
		return result;
	}

	public final PhoneNumber[] getSmsFailedItems() {
		PhoneNumber[] result = new PhoneNumber[this.smsFailedNodes.size()];
		this.smsFailedNodes.copyInto(result);
		return result;
	}

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public final String[] getNames() {
		return this.names;
	}

	public final boolean isLoaded() {
		return this.loaded;
	}

	public final Object getLock() {
		return this.lock;
	}

	/**
	 * Field order is address count and addresses, date, kind byte, text, part count, then a kind
	 * byte and a byte block per part. The loop runs over values, so types needs at least as many
	 * entries as values, and each value must be a byte[] for the cast.
	 */
	public final byte[] encodeRequest() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		long itemCount = this.items.length;
		StreamIO.writeLength(out, itemCount);
		for (int i = 0; (long) i < itemCount; ++i) {
			StreamIO.writePhoneNumber(out, this.items[i]);
		}
		StreamIO.writeSchemeDate(out, this.time);
		StreamIO.writeByte(out, this.kind);
		StreamIO.writeString(out, this.text);
		long valueCount = this.values.length;
		StreamIO.writeLength(out, valueCount);
		for (int i = 0; (long) i < valueCount; ++i) {
			StreamIO.writeByte(out, this.types[i]);
			StreamIO.writeBytes(out, (byte[]) this.values[i]);
		}

		return out.toByteArray();
	}

	public final short getType() {
		return 321;
	}

	public final void setData(byte[] payload) {
		this.payload = payload;
	}

	/**
	 * Static accessors give other classes of the package the private state; the Vector ones return
	 * the live vectors, so changes made through them show up in the getters above.
	 */
	static Object lockOf(GroupRecord record) {
		return record.lock;
	}

	static short countOf(GroupRecord record) {
		return record.count;
	}

	static byte[] dataOf(GroupRecord record) {
		return record.data;
	}

	static PhoneNumber[] itemsOf(GroupRecord record) {
		return record.items;
	}

	static Vector pendingOf(GroupRecord record) {
		return record.pendingNodes;
	}

	static Vector readyOf(GroupRecord record) {
		return record.readyNodes;
	}

	static byte levelOf(GroupRecord record) {
		return record.level;
	}

	static byte[] typesOf(GroupRecord record) {
		return record.types;
	}

	static String textOf(GroupRecord record) {
		return record.text;
	}

	static Vector doneOf(GroupRecord record) {
		return record.doneNodes;
	}

	static boolean flaggedOf(GroupRecord record) {
		return record.flagged;
	}

	static Vector smsSentOf(GroupRecord record) {
		return record.smsSentNodes;
	}

	static Vector smsFailedOf(GroupRecord record) {
		return record.smsFailedNodes;
	}

	/**
	 * Replaces the names array and returns that same array, so the call can sit inside an
	 * expression.
	 */
	static String[] setNames(GroupRecord record, String[] names) {
		record.names = names;

		return names;
	}

	static String[] namesOf(GroupRecord record) {
		return record.names;
	}

	static boolean markLoaded(GroupRecord record, boolean value) {
		return record.loaded = true;
	}
}
