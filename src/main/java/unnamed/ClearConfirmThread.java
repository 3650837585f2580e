/*
 * Runs off the UI thread to ask whether to clear the list of the screen's current mode (1 or any
 * other), and only on confirmation calls reloadRecords for that same mode.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

final class ClearConfirmThread extends Thread {
	private final ContactListScreen screen;

	ClearConfirmThread(ContactListScreen screen) {
		this.screen = screen;
	}

	public final void run() {
		String label = ContactListScreen.getMode(this.screen) == 1 ? "新增iUU联系人"
				: "联系人动态";
		if (ScreenNavigator.showConfirm("", "清空"
				+ label + "?", AlertType.CONFIRMATION, (byte) 1)) {
			ContactListScreen.reloadRecords(this.screen,
					ContactListScreen.getMode(this.screen));
		}

	}
}
