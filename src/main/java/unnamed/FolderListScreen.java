/*
 * Lists message folders and routes their commands: Back returns through ScreenNavigator, the
 * new-message command pushes a blank draft editor, and selecting a row pushes a message list for
 * that folder's code. The counts in the row labels are filled in by a FolderListLoader thread,
 * which is started from the constructor and again by each loadFolders call. refreshIfShowing
 * reloads the list when this screen is on top; otherwise it only sets reloadPending.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class FolderListScreen extends List implements CommandListener {
	private static final Command backCommand = new Command("返回", Command.BACK, 1);
	private static final Command newSmsCommand = new Command("新建短信", Command.OK, 1);
	private static final String[] folderNames = new String[]{"草稿", "收件箱", "发件箱", "已发送的短信", "已删除的短信"};
	/**
	 * Matched to folderNames by index, so both arrays must keep the same length and order; for
	 * example, index 1 pairs the second name with code 0.
	 */
	private static final byte[] folderCodes = new byte[]{2, 0, 1, 3, 5};
	public static boolean reloadPending = false;
	private static Object lock = new Object();

	public FolderListScreen() {
		super("iUU短信", Choice.IMPLICIT, folderNames, null);
		this.addCommand(backCommand);
		this.addCommand(newSmsCommand);
		this.loadFolders();
		super.setCommandListener(this);
	}
	public final void loadFolders() {
		(new FolderListLoader(this)).start();
	}
	public final void commandAction(Command c, Displayable d) {
		if (c == backCommand) {
			ScreenNavigator.goBack();
		} else if (c == newSmsCommand) {
			MessageData m = MessageData.newDraft();
			MessageForm f = new MessageForm("新建短信", new CodeMessage(-1, ""), m, (byte)2, true);
			ScreenNavigator.pushScreen(f);
		} else if (c == List.SELECT_COMMAND) {
			int index = super.getSelectedIndex();
			String name = folderNames[index];
			byte code = folderCodes[index];
			MessageListForm list = new MessageListForm(name, code);
			ScreenNavigator.pushScreen(list);
		}

	}
	public static void refreshIfShowing() {
		Displayable d = ScreenNavigator.currentScreen();
		if (d instanceof FolderListScreen) {
			((FolderListScreen)d).loadFolders();
		} else {
			reloadPending = true;
		}

	}

	static Object getLock() {
		return lock;
	}

	static byte[] getFolderCodes() {
		return folderCodes;
	}

	static String[] getFolderNames() {
		return folderNames;
	}
}
