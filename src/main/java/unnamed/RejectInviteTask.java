package unnamed;

import javax.microedition.lcdui.AlertType;

/**
 * After the user agrees, sends a rejection reply to a chat invitation and marks the invite as
 * handled.
 */
final class RejectInviteTask extends Thread {

	private final MessageForm owner;

	RejectInviteTask(MessageForm owner) {
		this.owner = owner;
	}

	public final void run() {
		if (ScreenNavigator.showConfirm("", "拒绝私聊请求，是否继续？", AlertType.CONFIRMATION, (byte) 1)) {
			String inviterName = MessageForm.getInviter(MessageForm.getMessage(owner).getText());
			String companionName = MessageForm.getInvitee(MessageForm.getMessage(owner).getText());
			// 发送拒绝请求的回执
			String text = MessageForm.buildInviteXml(inviterName, companionName, false);
			// An empty reply text sends nothing, and the invite keeps its accept and reject
			// commands.
			if (text.length() != 0) {
				MessageData message = MessageData.newReport();
				message.setAddresses(new PhoneNumber[] { MessageForm.getMessage(owner).getSender() });
				message.setText(text);
				// The reply is stored in the outbox first; sendOutbox then sends the queue.
				MessageStore.addMessage(message, true, (byte) 1);
				ConnectionManager.getInstance().sendOutbox();
				// The invite is marked done only after the reply is queued, and the change is
				// written back to the store.
				text = MessageForm.markInviteDone(MessageForm.getMessage(owner).getText());
				MessageForm.getMessage(owner).setText(text);
				MessageStore.updateMessage(MessageForm.getMessage(owner));
				owner.removeCommand(MessageForm.getAcceptCommand());
				owner.removeCommand(MessageForm.getRejectCommand());
			}
		}
	}
}
