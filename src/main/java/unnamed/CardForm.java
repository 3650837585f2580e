/*
 * Shows the user's own card as a form built from record 1 of the "mycard" record store, either
 * read-only or as editable text fields depending on the constructor flag. Each menu command stores
 * an action code in pendingAction and starts a new thread running the shared
 * ContactCommandHandler, which can read that code and the change flag through the static accessors
 * at the end. The read-only form offers edit, share and auto-update toggles, choosing each
 * toggle's label from the current Settings state; the edit form offers save.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public final class CardForm extends Form implements CommandListener,
		ItemStateListener {
	private static final Command backCommand = new Command("\u8FD4\u56DE", Command.BACK, 1);
	private static final Command saveCommand = new Command("\u4FDD\u5B58", Command.OK, 1);
	private static final Command editCommand = new Command("\u7F16\u8F91", Command.SCREEN, 1);
	private static final Command shareCommand = new Command("\u5171\u4EAB\u6211\u7684\u540D\u7247",
			Command.SCREEN, 2);
	private static final Command cancelShareCommand = new Command(
			"\u53D6\u6D88\u5171\u4EAB\u6211\u7684\u540D\u7247", Command.SCREEN, 2);
	private static final Command autoUpdateCommand = new Command(
			"\u81EA\u52A8\u66F4\u65B0\u8054\u7CFB\u4EBA", Command.SCREEN, 3);
	private static final Command noAutoUpdateCommand = new Command(
			"\u4E0D\u81EA\u52A8\u66F4\u65B0\u8054\u7CFB\u4EBA", Command.SCREEN, 3);
	public static boolean reloadNeeded;
	private boolean editMode;
	private boolean itemChanged;
	private byte pendingAction;
	/**
	 * One Runnable is shared by every thread started from commandAction, so pendingAction must be
	 * set before each start.
	 */
	private Runnable worker;

	public CardForm(boolean flag) {
		super("\u6211\u7684\u540D\u7247");
		pendingAction = 0;
		worker = new ContactCommandHandler(this);
		editMode = flag;
		itemChanged = false;
		loadFields();
		// The card is loaded before this check, so a missing store still yields a form built from
		// an empty ContactRecord.
		if (!ConfigStore.recordStoreExists("mycard")) {
			(new CardSaveTask(this)).start();
		}
		addCommand(backCommand);
		setCommandListener(this);
		setItemStateListener(this);
	}

	public final void loadFields() {
		try {
			// Clearing first lets loadFields be called again to rebuild the form without
			// duplicating items.
			deleteAll();
			byte abyte0[] = ContactUtils.getFieldIds();
			ContactRecord contactrecord = null;
			try {
				RecordStore recordstore = RecordStore
						.openRecordStore("mycard", false);
				byte abyte1[] = recordstore.getRecord(1);
				recordstore.closeRecordStore();
				contactrecord = ContactRecord.fromBytes(abyte1);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			// Any failure to open or decode the stored record falls back to an empty record, so
			// every label is still shown.
			if (contactrecord == null)
				contactrecord = new ContactRecord();
			for (int l = 0; l < abyte0.length; l++) {
				byte byte0 = abyte0[l];
				String s = null;
				int i = 0;
				// Ids not matched below leave s null and add no item; id 1 keeps input constraint
				// 0, plain text.
				if (1 == byte0) {
					s = "\u59D3\u540D";
				} else if (2 == byte0) {
					s = "\u624B\u673A\u53F7\u7801";
					i = TextField.PHONENUMBER;
				} else if (3 == byte0) {
					s = "\u516C\u53F8";
				} else if (4 == byte0) {
					s = "\u90E8\u95E8";
				} else if (5 == byte0) {
					s = "\u804C\u4F4D";
				} else if (6 == byte0) {
					s = "\u5730\u5740";
				} else if (7 == byte0) {
					s = "\u7535\u8BDD";
					i = TextField.PHONENUMBER;
				} else if (8 == byte0) {
					s = "\u4F20\u771F";
					i = TextField.PHONENUMBER;
				} else if (9 == byte0) {
					s = "\u7535\u90AE";
					i = TextField.EMAILADDR;
				} else if (10 == byte0) {
					s = "\u4E3B\u9875";
					i = TextField.URL;
				} else if (11 == byte0) {
					s = "\u7559\u8A00";
				}
				Item item = null;
				if (s != null) {
					String s1 = contactrecord.getField(byte0);
					// The mobile number always comes from Settings, not from the stored card, and
					// is never editable.
					if (byte0 == 2)
						s1 = Settings.getInstance().getPhoneNumber().toString();
					if (editMode && byte0 != 2 && byte0 != 0) {
						// The message field gets a 100-character limit; the other editable fields
						// get 50.
						if (byte0 == 11)
							item = new TextField(s, s1, 100, i);
						else
							item = new TextField(s, s1, 50, i);
					} else {
						if (s1 == null)
							s1 = "";
						item = new StringItem(s, s1);
						((Item) (item)).setLayout(Item.LAYOUT_NEWLINE_AFTER);
						if (byte0 == 2)
							((Item) (item)).setLayout(Item.LAYOUT_LEFT | Item.LAYOUT_NEWLINE_AFTER);
					}
				}
				if (item != null)
					append(((Item) (item)));
			}
			if (!editMode) {
				addCommand(editCommand);
				if (Settings.isAutoUpdateEnabled())
					addCommand(noAutoUpdateCommand);
				else
					addCommand(autoUpdateCommand);
				if (Settings.isSharing())
					addCommand(cancelShareCommand);
				else
					addCommand(shareCommand);
			} else {
				addCommand(saveCommand);
			}
			// Cleared only after the form is fully rebuilt; if an exception reaches the outer
			// catch, the flag keeps its previous value.
			reloadNeeded = false;
			return;
		} catch (Exception exception1) {
			return;
		}
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == backCommand) {
			// Leaving edit mode with unsaved changes hands action 1 to the worker instead of going
			// back directly.
			if (editMode && itemChanged) {
				pendingAction = 1;
				(new Thread(worker)).start();
			} else {
				ScreenNavigator.goBack();
			}
		} else if (command == saveCommand) {
			pendingAction = 6;
			(new Thread(worker)).start();
		} else if (command == editCommand) {
			// Editing opens a second CardForm in edit mode on top of this one rather than
			// switching this form's mode.
			CardForm cardform = new CardForm(true);
			ScreenNavigator.pushScreen(cardform);
		} else if (command == shareCommand) {
			pendingAction = 2;
			(new Thread(worker)).start();
		} else if (command == cancelShareCommand) {
			pendingAction = 3;
			(new Thread(worker)).start();
		} else if (command == autoUpdateCommand) {
			pendingAction = 4;
			(new Thread(worker)).start();
		} else if (command == noAutoUpdateCommand) {
			pendingAction = 5;
			(new Thread(worker)).start();
		}
	}

	public final void itemStateChanged(Item item) {
		// Only edits in edit mode count as changes; read-only StringItems cannot raise this
		// anyway.
		if (editMode) {
			itemChanged = true;
			return;
		} else {
			return;
		}
	}

	static byte getPendingAction(CardForm cardform) {
		return cardform.pendingAction;
	}

	static Command getShareCommand() {
		return shareCommand;
	}

	static Command getCancelShareCommand() {
		return cancelShareCommand;
	}

	static Command getAutoUpdateCommand() {
		return autoUpdateCommand;
	}

	static Command getNoAutoUpdateCommand() {
		return noAutoUpdateCommand;
	}

	static boolean isItemChanged(CardForm cardform) {
		return cardform.itemChanged;
	}
}
