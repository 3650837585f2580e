package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;

/**
 * After confirmation, empties the folder shown by a MessageListForm: in the deleted box (5) the
 * messages are deleted for good, elsewhere they are moved there (marked deleted).
 */
final class ClearAllThread extends Thread {
	private final MessageListForm list;

	ClearAllThread(MessageListForm list) {
		this.list = list;
	}

	public final void run() {
		if (ScreenNavigator.showConfirm("", "清空" + MessageListForm.getBaseTitle(list) + "?",
				AlertType.CONFIRMATION, (byte) 1)) {
			synchronized (MessageListForm.getLock()) {
				Vector items = MessageListForm.getItems(list);
				for (int i = 0; i < items.size(); i++) {
					CodeMessage code = ((InviteItem) items.elementAt(i)).getAccount();
					if (MessageListForm.getMode(list) == 5) {
						MessageStore.deleteMessage(code);
					} else {
						MessageStore.markDeleted(code);
					}
				}
				items.removeAllElements();
				list.deleteAll();
			}
			MessageListForm.updateTitle(list);
			FolderListScreen.refreshIfShowing();
		}
	}
}
