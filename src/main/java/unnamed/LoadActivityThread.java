/*
 * Fills a ContactListScreen's list with contact activity. On the first run it reads every record
 * of the "contactnew" store, puts change type 0 into newUsers and all others into cardChanges,
 * sorts both, and shows the one matching the screen mode. Once loaded, later runs redraw from
 * those cached vectors without touching the store. Afterwards it swaps the view-switch command and
 * the title to fit the mode, records "hasnewactivity" as "n", and refreshes the main menu.
 */
package unnamed;

import com.lanriza.IUUMidlet;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class LoadActivityThread extends Thread {
	private final ContactListScreen screen;

	LoadActivityThread(ContactListScreen screen) {
		this.screen = screen;
	}

	public final void run() {
		// loaded is set only after a full read, so a RecordStoreException leaves it false and the
		// next run rereads the store.
		if (!ContactListScreen.isLoaded(this.screen)) {
			((List) this.screen).deleteAll();
			ContactListScreen.getCardChanges(this.screen)
					.removeAllElements();
			ContactListScreen.getNewUsers(this.screen)
					.removeAllElements();

			RecordStore store = null;
			try {
				// Opening with true creates the store if absent. The enumeration has no filter or
				// comparator, so the records come unordered, hence the sorts below.
				RecordEnumeration enumeration = (store = RecordStore
						.openRecordStore("contactnew", true))
						.enumerateRecords(null, null, false);

				while (enumeration.hasNextElement()) {
					byte[] data = enumeration.nextRecord();
					ByteArrayInputStream stream2;
					// Record layout is phone number, name, date, then an int change type, read in
					// that order.
					PhoneNumber uri = StreamIO
							.readPhoneNumber(stream2 = new ByteArrayInputStream(
									data));
					String username = StreamIO.readString(stream2);
					SchemeDate date = StreamIO.readSchemeDate(stream2);
					int changeType = StreamIO.readInt(stream2);
					ContactEntry2 contact = new ContactEntry2(uri,
							username, date, changeType);
					// Change type 0 goes to newUsers and any other type to cardChanges, so every record
					// lands in exactly one list.
					if (contact.getChangeType() == 0) {
						ContactListScreen.getNewUsers(this.screen)
								.addElement(contact);
					}

					if (contact.getChangeType() != 0) {
						ContactListScreen.getCardChanges(this.screen)
								.addElement(contact);
					}
				}

				// Bounds are inclusive, 0 to size-1, covering the whole vector.
				Rc4Cipher.quickSort(ContactListScreen
						.getNewUsers(this.screen), 0,
						ContactListScreen.getNewUsers(this.screen)
								.size() - 1);
				Rc4Cipher
						.quickSort(ContactListScreen
								.getCardChanges(this.screen),
								0,
								ContactListScreen.getCardChanges(
										this.screen).size() - 1);

				int i;
				// Mode 1 shows new users; any other mode shows card changes.
				if (ContactListScreen.getMode(this.screen) == 1) {
					for (i = 0; i < ContactListScreen
							.getNewUsers(this.screen).size(); ++i) {
						((List) this.screen).append(
								ContactListScreen.getNewUsers(
										this.screen).elementAt(i)
										.toString(), null);
					}
				} else {
					for (i = 0; i < ContactListScreen
							.getCardChanges(this.screen).size(); ++i) {
						((List) this.screen).append(
								ContactListScreen.getCardChanges(
										this.screen).elementAt(i)
										.toString(), null);
					}
				}

				ContactListScreen.setLoaded(this.screen, true);
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
			// If opening failed, store is still null; the broad catch then takes the resulting
			// exception.
			try {
				store.closeRecordStore();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			((List) this.screen).deleteAll();
			int idx;
			// The cached path handles only modes 1 and 0; any other mode leaves the list empty.
			if (ContactListScreen.getMode(this.screen) == 1) {
				for (idx = 0; idx < ContactListScreen
						.getNewUsers(this.screen).size(); ++idx) {
					ContactEntry2 contact = (ContactEntry2) ContactListScreen
							.getNewUsers(this.screen)
							.elementAt(idx);
					((List) this.screen).append(contact
							.toString(), null);
				}
			} else if (ContactListScreen.getMode(this.screen) == 0) {
				for (idx = 0; idx < ContactListScreen
						.getCardChanges(this.screen).size(); ++idx) {
					ContactEntry2 contact = (ContactEntry2) ContactListScreen
							.getCardChanges(this.screen).elementAt(
									idx);
					((List) this.screen).append(contact
							.toString(), null);
				}
			}
		}

		// Each view offers the command that switches to the other view, so one is removed and the
		// other added.
		if (ContactListScreen.getMode(this.screen) == 1) {
			((List) this.screen).removeCommand(ContactListScreen
					.getAddIuuContactCommand());
			this.screen.addCommand(ContactListScreen
					.getContactDynamicCommand());
			((List) this.screen).setTitle("联系人动态-新增iUU联系人");
		} else {
			((List) this.screen).removeCommand(ContactListScreen
					.getContactDynamicCommand());
			this.screen.addCommand(ContactListScreen
					.getAddIuuContactCommand());
			((List) this.screen).setTitle("联系人动态");
		}

		// Marks activity as seen before the main menu redraws its items.
		ConfigStore.writeConfig("hasnewactivity", "n");
		IUUMidlet.getMainMenu().refreshItems();
	}
}
