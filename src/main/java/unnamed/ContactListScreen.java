package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * 联系人动态: the ContactEntry2 records of "contactnew". Mode 0 shows changed cards (change type
 * other than 0), mode 1 the contacts that became iUU users (change type 0).
 */
public final class ContactListScreen extends List implements CommandListener {
	private static final Command addIuuContactCommand = new Command("新增iUU联系人", Command.SCREEN, 1);
	private static final Command contactDynamicCommand = new Command("联系人动态", Command.SCREEN, 1);
	private static final Command clearCommand = new Command("清空", Command.SCREEN, 2);
	private static final Command backCommand = new Command("返回", Command.BACK, 1);
	private final Vector cardChanges = new Vector();
	private final Vector newUsers = new Vector();
	private boolean loaded;
	private int mode;

	public ContactListScreen() {
		super("联系人动态", List.IMPLICIT);
		addCommand(clearCommand);
		addCommand(backCommand);
		setCommandListener(this);
		new LoadActivityThread(this).start();
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == addIuuContactCommand) {
			mode = 1;
			new LoadActivityThread(this).start();
		} else if (command == contactDynamicCommand) {
			mode = 0;
			new LoadActivityThread(this).start();
		} else if (command == clearCommand) {
			new ClearConfirmThread(this).start();
		} else if (command == backCommand) {
			ScreenNavigator.goBack();
		}
	}

	/**
	 * Deletes the records shown in the given mode from "contactnew", then loads the store again.
	 */
	static void reloadRecords(ContactListScreen screen, int mode) {
		try {
			RecordStore store = RecordStore.openRecordStore("contactnew", true);
			RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
			while (enumeration.hasNextElement()) {
				int id = enumeration.nextRecordId();
				ByteArrayInputStream in = new ByteArrayInputStream(store.getRecord(id));
				StreamIO.readPhoneNumber(in);
				StreamIO.readString(in);
				StreamIO.readSchemeDate(in);
				if ((StreamIO.readInt(in) == 0) == (mode == 1)) {
					store.deleteRecord(id);
				}
			}
			store.closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		screen.loaded = false;
		new LoadActivityThread(screen).start();
	}

	static boolean isLoaded(ContactListScreen screen) {
		return screen.loaded;
	}

	static void setLoaded(ContactListScreen screen, boolean loaded) {
		screen.loaded = loaded;
	}

	static Vector getCardChanges(ContactListScreen screen) {
		return screen.cardChanges;
	}

	static Vector getNewUsers(ContactListScreen screen) {
		return screen.newUsers;
	}

	static int getMode(ContactListScreen screen) {
		return screen.mode;
	}

	static Command getAddIuuContactCommand() {
		return addIuuContactCommand;
	}

	static Command getContactDynamicCommand() {
		return contactDynamicCommand;
	}
}
