/*
 * Reloads all contact entries while holding ContactStore's lock. It first reads dial prefixes and
 * the phone's own number from config. It then reads every record of each store, named base, base1,
 * base2 and so on, stopping at the first name that does not exist. Finally it sorts the entries
 * and wakes every thread that waits on the lock.
 */
package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class RecordLoader extends Thread {
	public final void run() {
		synchronized (ContactStore.getLock()) {
			ContactStore.getStoreNames().removeAllElements();
			String prefixText = ConfigStore.readConfig("prefix");
			// The prefix config is a ';'-separated list.
			String[] prefixes = StringUtil.split(prefixText, ';');
			PhoneNumber.setPrefixes(prefixes);
			String ownNumber = ConfigStore.readConfig("phonenum");
			PhoneNumber phoneNumber = new PhoneNumber(ownNumber);
			long phoneValue = phoneNumber.getValue();
			// A parsed value of 0 leaves the current default number unchanged.
			if (phoneValue != 0L)
				PhoneNumber.setDefault(phoneValue);
			ContactStore.getEntryList().removeAllElements();
			for (int j = 0;; j++) {
				String name = j == 0 ? ContactStore.getBaseStoreName() :
						ContactStore.getBaseStoreName() + j;
				// Store numbers must be consecutive; if base2 is missing, base3 is never read.
				if (!ConfigStore.recordStoreExists(name))
					break;
				ContactStore.getStoreNames().addElement(name);
				RecordStore store = null;
				try {
					store = RecordStore.openRecordStore(name, false);
					RecordEnumeration it = store.enumerateRecords(null, null, false);
					while (it.hasNextElement()) {
						int id = it.nextRecordId();
						// -1 is skipped rather than passed to getRecord.
						if (id != -1) {
							byte[] data = store.getRecord(id);
							if (data != null) {
								ContactEntry ce = ContactStore.parseEntry(data, id, name);
								ContactStore.getEntryList().addElement(ce);
							}
						}
					}
				} catch (RecordStoreException ex) {
					ex.printStackTrace();
				}
				try {
					store.closeRecordStore();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			ContactStore.sortEntries();
			// Called while the lock is still held, as notifyAll requires; waiting threads see the
			// list only after it is complete and sorted.
			ContactStore.getLock().notifyAll();
		}
	}
}
