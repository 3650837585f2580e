/*
 * Accepts a private-chat invitation shown in a MessageForm. Once the blocking confirm dialog is
 * accepted, it opens a contact entry prefilled with the inviter's name and the sender's number. It
 * then queues a report message to the sender and sends the outbox. Finally it rewrites the
 * original text through markInviteDone, stores it again, and drops the accept and reject commands
 * from the form.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

final class AcceptPrivateChatTask extends Thread {

    private final MessageForm owner;

    AcceptPrivateChatTask(MessageForm owner) {
        this.owner = owner;
    }

    public final void run() {
        if (ScreenNavigator.showConfirm("", "同意私聊请求，对方的昵称和手机号码将会保存在地址本里，对方也将获得你的手机号码，是否继续？", AlertType.CONFIRMATION, (byte) 1)) {

            String inviterName = MessageForm.getInviter(MessageForm.getMessage(owner).getText());
            String companionName = MessageForm.getInvitee(MessageForm.getMessage(owner).getText());
            PhoneNumber addr = MessageForm.getMessage(owner).getSender();
            ContactListForm contactList = new ContactListForm(null, true);
            contactList.setSecondItemValue(addr);
            contactList.setFirstItemValue(inviterName);

            ScreenNavigator.pushScreen(contactList);

            // 发送同意接受请求的回执
            String text = MessageForm.buildInviteXml(inviterName, companionName, true);
            // An empty string from buildInviteXml skips the reply, so the original text and the
            // accept and reject commands stay as they were.
            if (text.length() != 0) {
                MessageData message = MessageData.newReport();
                message.setAddresses(new PhoneNumber[] { MessageForm.getMessage(owner).getSender() });
                message.setText(text);
                MessageStore.addMessage(message, true, (byte) 1);
                ConnectionManager.getInstance().sendOutbox();
                text = MessageForm.markInviteDone(MessageForm.getMessage(owner).getText());
                MessageForm.getMessage(owner).setText(text);
                MessageStore.updateMessage(MessageForm.getMessage(owner));
                owner.removeCommand(MessageForm.getAcceptCommand());
                owner.removeCommand(MessageForm.getRejectCommand());
            }
        }
    }

}
