package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * 邀请好友: shows the invite text; the picked contacts are sent as ContactBackupData, and
 * InviteNotifier handles the reply (existing users listed, the others get the invite SMS).
 */
public final class InviteAcceptForm extends Form implements CommandListener, Runnable {
	private static final Command backCommand = new Command("返回", Command.BACK, 1);
	private static final Command selectCommand = new Command("选择联系人", Command.SCREEN, 1);

	public InviteAcceptForm() {
		super("邀请");
		append(new StringItem(null, Settings.getInviteText()));
		addCommand(selectCommand);
		addCommand(backCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == backCommand) {
			ScreenNavigator.goBack();
		} else if (command == selectCommand) {
			// The picker blocks until the user is done, so it runs off the UI thread.
			new Thread(this).start();
		}
	}

	public final void run() {
		// Connectivity is checked before the picker opens, so no contacts are picked that could
		// not be sent.
		if (!SocketManager.getInstance().isConnected()) {
			ScreenNavigator.showAlert("提示", "网络暂时不通,请稍后再试.", AlertType.INFO, 3000);
			return;
		}
		ContactEntry[] entries = ScreenNavigator.selectContacts();
		// An empty pick sends nothing.
		if (entries.length > 0) {
			// The same invite text shown on the form goes along with the picked contacts.
			ConnectionManager.getInstance().send(new ContactBackupData(entries, Settings.getInviteText()));
		}
	}
}
