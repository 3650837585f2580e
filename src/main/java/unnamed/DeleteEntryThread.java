package unnamed;

import javax.microedition.lcdui.AlertType;

/**
 * Deletes one row of a MessageListForm after confirmation, as DeleteMessageTask does for an open
 * message, and removes the row instead of going back.
 */
final class DeleteEntryThread extends Thread {
	private final MessageListForm list;
	private final InviteItem item;

	DeleteEntryThread(MessageListForm list, InviteItem item) {
		this.list = list;
		this.item = item;
	}

	public final void run() {
		try {
			if (ScreenNavigator.showConfirm("", "删除此条信息?", AlertType.CONFIRMATION, (byte) 1)) {
				// Only box 5 deletes the record; every other box only moves it there.
				if (MessageListForm.getMode(list) != 5) {
					MessageStore.markDeleted(item.getAccount());
				} else {
					MessageStore.deleteMessage(item.getAccount());
				}
				synchronized (MessageListForm.getLock()) {
					int j = MessageListForm.indexOf(list, item);
					if (j != -1) {
						list.delete(j);
						MessageListForm.getItems(list).removeElementAt(j);
					}
				}
				MessageListForm.updateTitle(list);
				FolderListScreen.refreshIfShowing();
			}
		} catch (Exception err) {
			err.printStackTrace();
		}
	}
}
