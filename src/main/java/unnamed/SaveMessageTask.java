/*
 * Saves the message in a MessageForm without asking. It copies the body text and current date into
 * the message and appends a typed recipient when the field exists and is not blank. It then goes
 * back one screen and stores the message, adding it as type 2 when new and updating its record
 * otherwise. A full or failed store is reported by alert, and the message and folder lists are
 * asked to refresh in every case.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.TextField;

final class SaveMessageTask extends Thread {

    private final MessageForm owner;

    SaveMessageTask(MessageForm owner) {
        this.owner = owner;
    }

    public final void run() {
        String text = ((TextField) MessageForm.getBodyItem(owner)).getString();
        MessageForm.getMessage(owner).setText(text);
        MessageForm.getMessage(owner).setDate(new SchemeDate(new java.util.Date()));

        // 如果收件人文本框非空，则添加到收件人列表
        String token;
        if (MessageForm.getRecipientField(owner) != null && (token = MessageForm.getRecipientField(owner).getString().trim()).length() != 0) {
            PhoneNumber[] old = MessageForm.getMessage(owner).getAddresses();
            PhoneNumber addr = new PhoneNumber(token);
            PhoneNumber[] arr = new PhoneNumber[old.length + 1];
            System.arraycopy(old, 0, arr, 0, old.length);
            arr[old.length] = addr;
            MessageForm.getMessage(owner).setAddresses(arr);
        }

        // Navigation happens before storing, so the editor is already closed by the time the store
        // result is known.
        ScreenNavigator.goBack();

        // 如果消息是新建立的，则存储该消息
        byte result;
        if (MessageForm.getMessage(owner).getRecordRef().getRecordId() == -1) {
            result = MessageStore.addMessage(MessageForm.getMessage(owner), true, (byte) 2);
        } else {
            result = MessageStore.updateMessage(MessageForm.getMessage(owner));

        }
        if (result == MessageStore.RESULT_FULL) {
            ScreenNavigator.showAlert(" ", "您的存储空间以满，请删除部分无用信息以便继续使用", AlertType.ALARM, Alert.FOREVER);
        } else if (result == MessageStore.RESULT_ERROR) {
            ScreenNavigator.showAlert(" ", "您的本条短信内容过大,内存不足,保存失败", AlertType.ALARM, 4000);
        }
        MessageListForm.requestRefresh();
        FolderListScreen.refreshIfShowing();
    }

}
