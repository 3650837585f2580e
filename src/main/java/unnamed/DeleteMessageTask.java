/*
 * After a blocking confirm, removes the message shown in a MessageForm, refreshes the folder and
 * message lists, and returns to the previous screen.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

final class DeleteMessageTask extends Thread {

    private final MessageForm owner;

    DeleteMessageTask(MessageForm owner) {
        this.owner = owner;
    }

    public final void run() {
        try {
            if (ScreenNavigator.showConfirm("", "删除此条信息?", AlertType.CONFIRMATION, (byte) 1)) {
                // Box type 5 deletes the record outright; every other box only marks it deleted.
                if (MessageForm.getBoxType(owner) != 5) {
                    MessageStore.markDeleted(MessageForm.getTarget(owner));
                } else
                    MessageStore.deleteMessage(MessageForm.getTarget(owner));

                FolderListScreen.refreshIfShowing();
                MessageListForm.requestRefresh();
                ScreenNavigator.goBack();
            }

        } catch (Exception err) {
            err.printStackTrace();
        }
    }

}
