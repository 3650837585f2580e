/*
 * Runs when leaving the message editor. If the message is editable, it copies the body text and
 * current date into the message and appends any typed recipient. When the form was modified and
 * the message is not empty, it asks whether to keep it as a draft. A new message (record id -1) is
 * added with type 2 and an existing one is updated, and a full or failed store raises an alert. In
 * every case the task ends by going back one screen.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.TextField;

final class SaveDraftTask extends Thread {

    private final MessageForm owner;

    SaveDraftTask(MessageForm owner) {
        this.owner = owner;
    }

    public final void run() {

        // 只有当消息可编辑时才执行保存草稿的操作
        if (MessageForm.isEditable(owner)) {
            String text = ((TextField) MessageForm.getBodyItem(owner)).getString();
            MessageForm.getMessage(owner).setText(text);
            MessageForm.getMessage(owner).setDate(new SchemeDate(new java.util.Date()));

            // 如果收件人文本框非空，则添加到收件人列表
            String token;
            // The typed recipient is appended after the existing addresses; with two stored
            // numbers the array grows to three, the new one last.
            if ((token = MessageForm.getRecipientField(owner).getString().trim()).length() != 0) {
                PhoneNumber[] old = MessageForm.getMessage(owner).getAddresses();
                PhoneNumber addr = new PhoneNumber(token);
                PhoneNumber[] arr = new PhoneNumber[old.length + 1];
                System.arraycopy(old, 0, arr, 0, old.length);
                arr[old.length] = addr;
                MessageForm.getMessage(owner).setAddresses(arr);
            }

            // 如果消息内容被修改过，则提示用户是否要保存为草稿
            if (MessageForm.isModified(owner)) {
                // A modified message is still not offered for saving when it has no text, no
                // addresses, no parts and has never been stored.
                if (text.length() != 0 || ((MessageForm.getMessage(owner).getAddresses().length != 0 || (MessageForm.getMessage(owner).getPartKinds().length != 0)) || (MessageForm.getMessage(owner).getRecordRef().getRecordId() != -1))) {
                    if (ScreenNavigator.showConfirm("", "是否保存为草稿?", AlertType.CONFIRMATION, (byte) 0)) {
                        // 如果消息是新建立的，则存储该消息
                        byte result;
                        if (MessageForm.getMessage(owner).getRecordRef().getRecordId() == -1)
                            result = MessageStore.addMessage(MessageForm.getMessage(owner), true, (byte) 2);
                        else
                            result = MessageStore.updateMessage(MessageForm.getMessage(owner));

                        if (result == MessageStore.RESULT_FULL) {
                            ScreenNavigator.showAlert(" ", "您的存储空间以满，请删除部分无用信息以便继续使用", AlertType.ALARM, Alert.FOREVER);
                        } else if (result == MessageStore.RESULT_ERROR)
                            ScreenNavigator.showAlert(" ", "您的本条短信内容过大,内存不足,保存失败", AlertType.ALARM, 4000);

                        MessageListForm.requestRefresh();
                        FolderListScreen.refreshIfShowing();
                        // Pauses 10 ms after the refresh requests before going back; an interrupt
                        // is only logged.
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }
        ScreenNavigator.goBack();
    }

}
