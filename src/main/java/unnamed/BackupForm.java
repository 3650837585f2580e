package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * 备份与恢复: backs the contacts up to the server or restores them, and shows the last backup time.
 */
public final class BackupForm extends Form implements CommandListener {
	private static final Command backupCommand = new Command("备份联系人", Command.SCREEN, 1);
	private static final Command restoreCommand = new Command("恢复联系人", Command.SCREEN, 2);
	private static final Command backCommand = new Command("返回", Command.BACK, 1);
	private final StringItem lastBackupItem = new StringItem(null, "上次备份时间:");

	public BackupForm() {
		super("备份与恢复");
		append(lastBackupItem);
		addCommand(backupCommand);
		addCommand(restoreCommand);
		addCommand(backCommand);
		setCommandListener(this);
		refreshStatus();
	}

	/**
	 * Reads the last backup time again, off the UI thread.
	 */
	public final void refreshStatus() {
		new BackupTimeUpdater(this).start();
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == backupCommand) {
			new ContactBackupThread(this).start();
		} else if (command == restoreCommand) {
			new RestoreContactsThread(this).start();
		} else if (command == backCommand) {
			ScreenNavigator.goBack();
		}
	}

	static StringItem getLastBackupItem(BackupForm form) {
		return form.lastBackupItem;
	}
}
