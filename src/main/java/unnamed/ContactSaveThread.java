package unnamed;

import com.lanriza.IUUMidlet;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Appends a batch of contact activity to RMS "contactnew" (number, name, date, change type: the
 * layout LoadActivityThread reads) and flags it as new for the main screen.
 */
final class ContactSaveThread extends Thread {
	private final Vector entries;

	ContactSaveThread(ConnectionManager owner, Vector entries) {
		this.entries = entries;
	}

	public final void run() {
		try {
			RecordStore store = RecordStore.openRecordStore("contactnew", true);
			for (int i = 0; i < entries.size(); i++) {
				ContactEntry2 entry = (ContactEntry2) entries.elementAt(i);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				StreamIO.writePhoneNumber(out, entry.getAccount());
				StreamIO.writeString(out, entry.getName());
				StreamIO.writeSchemeDate(out, entry.getDate());
				StreamIO.writeInt(out, entry.getChangeType());
				byte[] record = out.toByteArray();
				store.addRecord(record, 0, record.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		ConfigStore.writeConfig("hasnewactivity", "y");
		IUUMidlet.getMainMenu().refreshItems();
	}
}
