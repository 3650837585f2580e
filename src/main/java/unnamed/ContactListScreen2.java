/*
 * A contact list over ContactStore's record vector, whose entries are filled asynchronously by
 * RefreshListThread2 after each reload, which is why getSelectedContacts polls the loaded flag.
 * Commands open forms or start worker threads that are handed this screen. Static accessors at the
 * end give other classes of the package the private commands and per-screen state. In MULTIPLE
 * mode, one thread blocks in waitForResult on the static lock while OK or Return, arriving through
 * commandAction, set done and result and wake it; it then reads getResult and getSelectedContacts.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Contact list screen; as a MULTIPLE list it acts as a picker whose caller blocks in waitForResult
 * until OK or Return is pressed.
 */
public final class ContactListScreen2 extends List implements
		CommandListener {
	private static final Command newCmd = new Command("新建", Command.SCREEN, 1);

	private static final Command smsCmd = new Command("发送短信", Command.SCREEN,
			2);

	private static final Command callCmd = new Command("呼叫", Command.SCREEN,
			3);

	private static final Command searchCmd = new Command("搜索", Command.SCREEN,
			4);

	private static final Command editCmd = new Command("编辑", Command.SCREEN,
			5);

	private static final Command sendToCmd = new Command("发送本联系人至", Command.SCREEN, 5);

	private static final Command inviteCmd = new Command("邀请加入iUU",
			Command.SCREEN, 6);

	private static final Command deleteCmd = new Command("删除联系人",
			Command.SCREEN, 7);

	private static final Command importCmd = new Command("导入手机号码簿",
			Command.SCREEN, 8);

	private static final Command exportCmd = new Command("导出iUU联系人簿",
			Command.SCREEN, 9);

	private static final Command backupCmd = new Command("备份与恢复", Command.SCREEN,
			10);

	private static final Command backCmd = new Command("返回", Command.BACK, 1);

	private static final Command okCmd = new Command("确认", Command.OK, 1);

	private static final Command returnCmd = new Command("返回", Command.CANCEL, 1);

	/**
	 * Set by refresh when the current screen is not a ContactListScreen2, so the reload it skipped
	 * can be made up later.
	 */
	public static boolean reloadPending = false;

	/**
	 * Guarded by the static lock; commandAction sets it and waitForResult resets it to false, so
	 * each wait needs a fresh OK or Return.
	 */
	private boolean done = false;

	/**
	 * Static, so shared by every instance: notifyAll wakes the waiters of all screens, and each
	 * rechecks only its own done flag.
	 */
	private static Object lock = new Object();

	/**
	 * 0 after OK, cancelValue (-1) after Return.
	 */
	private byte result;

	public static byte sortMode = 0;

	private static byte cancelValue = -1;

	private int type;

	/**
	 * Written only through setLoaded; getSelectedContacts busy-waits on it.
	 */
	private boolean loaded;

	/**
	 * Element i is the contact behind list entry i; setContacts can swap in another vector.
	 */
	private Vector contacts = new Vector();

	private static int pendingIndex = 0;

	private static boolean hasPendingFlag = false;

	private Vector marked = new Vector();

	/**
	 * The type is the List choice type. The list is still being filled by the reload thread when
	 * the constructor returns.
	 */
	public ContactListScreen2(int type) {
		super("联系人", type);
		this.type = type;
		this.contacts = ContactStore.getRecords();
		this.reload();
		// Only a MULTIPLE list gets OK and Return, the sole commands that release waitForResult.
		if (type == List.MULTIPLE) {
			this.addCommand(okCmd);
			this.addCommand(returnCmd);
		}

		this.setCommandListener(this);
	}

	public final void reload() {
		new RefreshListThread2(this).start();
	}

	public static void setPending(int index) {
		hasPendingFlag = true;
		pendingIndex = index;
	}

	/**
	 * Reloads the shown instance at once; otherwise only flags that a reload is due.
	 */
	public static void refresh() {
		Displayable displayable;
		if ((displayable = ScreenNavigator.currentScreen()) instanceof ContactListScreen2) {
			((ContactListScreen2) displayable).reload();
		} else {
			reloadPending = true;
		}

	}

	/**
	 * Counts ContactStore's records, not this screen's vector, so after setContacts the count can
	 * differ from the visible entries; 12 records gives "联系人 共12位联系人".
	 */
	public final void updateTitle() {
		String replaceAll = StringUtil.replaceAll("共%1位联系人",
				"%1", Integer.toString(ContactStore.getRecords()
						.size()));
		this.setTitle("联系人 " + replaceAll);
	}

	/**
	 * Must run on a thread other than the one delivering commandAction, since only that callback
	 * ends the wait. An interrupt is printed and the loop keeps waiting.
	 */
	public final void waitForResult() {
		synchronized (lock) {
			while (!this.done) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			this.done = false;
		}
	}

	public final byte getResult() {
		return this.result;
	}

	/**
	 * Polls every 100 ms until loaded. Selected contacts with no account or an account value of 0
	 * are dropped: three ticked, one with value 0, yields two. Returns an empty array, never null.
	 */
	public final ContactEntry[] getSelectedContacts() {
		while (!this.loaded) {
			try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// getSelectedFlags needs an array at least as long as the list, so the list and the
		// contacts vector must match one to one.
		boolean[] flags = new boolean[this.contacts.size()];
		this.getSelectedFlags(flags);
		Vector vector = new Vector();

		for (int i = 0; i < flags.length; ++i) {
			ContactEntry entry = (ContactEntry) this.contacts
					.elementAt(i);
			if (flags[i]) {
				if (entry.getAccount() == null
						|| entry.getAccount().getValue() == 0L) {
					continue;
				}

				vector.addElement(entry);
			}
		}

		if (vector.size() > 0) {
			ContactEntry[] entries = new ContactEntry[vector
					.size()];
			vector.copyInto(entries);
			return entries;
		} else {
			return new ContactEntry[0];
		}
	}

	public final void commandAction(Command command,
			Displayable displayable) {
		// The implicit select opens the contact read-only, while editCmd opens the same form
		// editable. Both need a focused entry, because index -1 is not a valid vector index.
		if (command == SELECT_COMMAND) {
			int selectedIndex = this.getSelectedIndex();
			ContactEntry contact;
			ContactListForm form = new ContactListForm(
					contact = (ContactEntry) this.contacts
							.elementAt(selectedIndex), false);
			ScreenNavigator.pushScreen(form);
		} else if (command == newCmd) {
			// A null contact with editing on gives an empty form for a new entry.
			ContactListForm form = new ContactListForm(null, true);
			ScreenNavigator.pushScreen(form);
		} else if (command == deleteCmd) {
			new DeleteContactThread2(this).start();
		} else if (command == searchCmd) {
			new SearchContactsThread(this).start();
		} else if (command == editCmd) {
			int selectedIndex = this.getSelectedIndex();
			ContactEntry contact;
			ContactListForm form = new ContactListForm(
					contact = (ContactEntry) this.contacts
							.elementAt(selectedIndex), true);
			ScreenNavigator.pushScreen(form);
		} else if (command == smsCmd) {
			int selectedIndex = this.getSelectedIndex();
			ContactEntry contact = (ContactEntry) this.contacts
					.elementAt(selectedIndex);
			MessageData message;
			(message = MessageData.newDraft())
					.setAddresses(new PhoneNumber[] { contact
							.getAccount() });
			MessageForm messageForm = new MessageForm("新建短信",
					new CodeMessage(-1, ""), message,
					(byte) 2, true);
			ScreenNavigator.pushScreen(messageForm);
		} else if (command == sendToCmd) {
			new SendContactsThread(this).start();
		} else if (command == backupCmd) {
			BackupForm backupForm = new BackupForm();
			ScreenNavigator.pushScreen(backupForm);
		} else if (command == backCmd) {
			ScreenNavigator.goBack();
		} else if (command == inviteCmd) {
			// With no connection it shows a 3000 ms notice and sends nothing.
			if (!SocketManager.getInstance().isConnected()) {
				ScreenNavigator.showAlert("提示",
						"网络暂时不通,请稍后再试.", AlertType.INFO,
						3000);
				return;
			}

			ContactEntry contact;
			int selectedIndex = this.getSelectedIndex();
			// Contacts without an account, or with account value 0, cannot be invited and are
			// skipped silently.
			if ((contact = (ContactEntry) this.contacts
					.elementAt(selectedIndex)).getAccount() == null
					|| contact.getAccount().getValue() == 0L) {
				return;
			}

			String invitationText = Settings.getInviteText();
			ContactBackupData message = new ContactBackupData(
					new ContactEntry[] { contact },
					invitationText);
			ConnectionManager manager = ConnectionManager
					.getInstance();
			manager.send(message);
		} else if (command == okCmd) {
			// done and result are written before notifyAll inside the lock, so the woken thread
			// sees both.
			synchronized (lock) {
				this.done = true;
				this.result = 0;
				lock.notifyAll();
			}
		} else if (command == returnCmd) {
			synchronized (lock) {
				this.done = true;
				this.result = cancelValue;
				lock.notifyAll();
			}
		} else if (command == callCmd) {
			int selectedIndex = this.getSelectedIndex();
			ContactEntry contact;
			// Without an account there is no number to dial, so nothing opens.
			if ((contact = (ContactEntry) this.contacts
					.elementAt(selectedIndex)).getAccount() == null) {
				return;
			}

			PhoneNumberCanvas canvas = new PhoneNumberCanvas(
					contact.getAccount().toString());
			ScreenNavigator.pushScreen(canvas);
		} else if (command == importCmd) {
			new ReloadContactsThread(this).start();
		} else if (command == exportCmd) {
			new StartupThread(this).start();
		}

	}

	/**
	 * Static accessors for other classes of the package; the setters return the value they store.
	 */
	static boolean setLoaded(ContactListScreen2 screen,
			boolean loaded) {
		return screen.loaded = loaded;
	}

	static int getType(ContactListScreen2 screen) {
		return screen.type;
	}

	static Command getNewCmd() {
		return newCmd;
	}

	static Command getBackCmd() {
		return backCmd;
	}

	static Command getImportCmd() {
		return importCmd;
	}

	static Vector getContacts(ContactListScreen2 screen) {
		return screen.contacts;
	}

	static Command getDeleteCmd() {
		return deleteCmd;
	}

	static Command getEditCmd() {
		return editCmd;
	}

	static Command getSmsCmd() {
		return smsCmd;
	}

	static Command getCallCmd() {
		return callCmd;
	}

	static Command getSendToCmd() {
		return sendToCmd;
	}

	static Command getInviteCmd() {
		return inviteCmd;
	}

	static Command getBackupCmd() {
		return backupCmd;
	}

	static Command getExportCmd() {
		return exportCmd;
	}

	static Vector getMarked(ContactListScreen2 screen) {
		return screen.marked;
	}

	static Command getSearchCmd() {
		return searchCmd;
	}

	static int getPendingIndex() {
		return pendingIndex;
	}

	static boolean isPending() {
		return hasPendingFlag;
	}

	/**
	 * Ignores its argument and always resets the index to 0.
	 */
	static int clearPendingIndex(int value) {
		return pendingIndex = 0;
	}

	/**
	 * Ignores its argument and always clears the flag.
	 */
	static boolean clearPending(boolean value) {
		return hasPendingFlag = false;
	}

	static Vector setContacts(ContactListScreen2 screen,
			Vector contacts) {
		return screen.contacts = contacts;
	}
}
