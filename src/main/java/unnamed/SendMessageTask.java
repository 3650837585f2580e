/*
 * Sends the message being edited in a MessageForm. It copies the body text and current date into
 * the message, appends a typed recipient, and stops with an alert if there are still no addresses.
 * Otherwise it closes the editor and stores the message with type 1, adding it when new or
 * updating and then retyping it when already stored. On success it refreshes the lists and calls
 * sendOutbox.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.TextField;

final class SendMessageTask extends Thread {

    private final MessageForm owner;

    SendMessageTask(MessageForm owner) {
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
        // 验证收件人不为空
        if (MessageForm.getMessage(owner).getAddresses().length == 0) {
            ScreenNavigator.showAlert("  ", "收件人不能为空", AlertType.INFO, 3000);
            return;
        }

        ScreenNavigator.goBack();

        // 如果消息是新建立的，则存储该消息
        byte result;
        if (MessageForm.getMessage(owner).getRecordRef().getRecordId() == -1) {
            result = MessageStore.addMessage(MessageForm.getMessage(owner), true, (byte) 1);
        } else {
            result = MessageStore.updateMessage(MessageForm.getMessage(owner));
            // An existing record is moved to type 1 only if its update succeeded.
            if (result == MessageStore.RESULT_OK)
                MessageStore.setType(MessageForm.getMessage(owner).getRecordRef(), (byte) 1);
        }
        if (result == MessageStore.RESULT_OK) {
            FolderListScreen.refreshIfShowing();
            MessageListForm.requestRefresh();

            ConnectionManager.getInstance().sendOutbox();
        } else if (result == MessageStore.RESULT_FULL) {
            ScreenNavigator.showAlert(" ", "您的存储空间以满，请删除部分无用信息以便继续使用", AlertType.ALARM, Alert.FOREVER);
        } else if (result == MessageStore.RESULT_ERROR) {
            ScreenNavigator.showAlert(" ", "您的本条短信内容过大,内存不足,请分次发送.", AlertType.ALARM, 4000);
        }

    }

}
