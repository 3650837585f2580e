/*
 * Runs as a thread that waits on a delete confirmation naming the entry's sort key. On a yes it
 * removes the form's entry, refreshes the list, selects the index the entry held and goes back.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

final class DeleteContactThread extends Thread {

	private final ContactListForm contact;

	DeleteContactThread(ContactListForm contact) {
		this.contact = contact;
	}

	public final void run() {
		// 确认是否删除
		if (ScreenNavigator.showConfirm("", "确定删除?\n" + ContactListForm.getContact(this.contact).getSortKey(),
				AlertType.CONFIRMATION, (byte) 1)) {

			// Taken before deletion, while the entry can still be found.
			int oldIndex = ContactStore.indexOfEntry(ContactListForm.getContact(this.contact));

			// 删除联系人
			ContactStore.deleteEntry(ContactListForm.getContact(this.contact));
			// 刷新
			ContactListScreen2.refresh();
			// 设置当前项
			ContactListScreen2.setPending(oldIndex);
			// 返回
			ScreenNavigator.goBack();
		}
	}
}
