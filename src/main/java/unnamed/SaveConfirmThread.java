/*
 * Asks on its own thread whether to leave without saving changes, and goes back only if the user
 * agrees.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

final class SaveConfirmThread extends Thread {
	SaveConfirmThread(ContactListForm form) {
	}
	public final void run() {
		boolean cancel = ScreenNavigator.showConfirm("", "将不存储更改,继续?", AlertType.CONFIRMATION, (byte)1);
		if (cancel) {
			ScreenNavigator.goBack();
		}

	}

}
