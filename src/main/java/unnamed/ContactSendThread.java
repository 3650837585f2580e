/*
 * Sends the contact shown by the owning form, as a text message, to contacts the user picks. It
 * stops silently when that contact has no account or nothing is picked. Otherwise it sends one
 * GroupRecord to all picked accounts, waits, and reports success only when the reply lists no
 * failed SMS items.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

/**
 * 发送联系人给指定的联系人
 * 
 */
final class ContactSendThread extends Thread{
	/**
	 * 所属窗体
	 */
	private final ContactListForm owner;
	ContactSendThread(final ContactListForm owner){
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		String text = ContactListForm.getContact(owner).getSortKey();
		PhoneNumber number = ContactListForm.getContact(owner).getAccount();
		if (number == null || number.getValue() == 0) {
			return;
		}
		
		ConnectionManager manager = ConnectionManager.getInstance();
		
		ContactEntry[] contacts = ScreenNavigator.selectContacts();
		
		// An empty array means the picker was cancelled or nothing was chosen.
		if (contacts.length == 0) {
			return;
		}
				
		final MessageData message = MessageData.newOutbox();
		text = text.replace('\n', ' ');
		// For sort key "Ann\nLee" the text becomes "\nAnn Lee\n" followed by the number's string.
		text = "\n" + text + "\n" + number.toString();
		message.setText(text);
				
		PhoneNumber[] targets = new PhoneNumber[contacts.length];
		
		for (int i=0; i<contacts.length; i++) {
			targets[i] = contacts[i].getAccount();
		}
		
		message.setAddresses(targets);
				
		GroupRecord request = new GroupRecord(message);		
		
		manager.send(request);
		
		request.awaitResponse();
		
		if (!request.isResponded()) {
			ScreenNavigator.showAlert("提示", "发送联系人失败.", AlertType.CONFIRMATION, 3000);
			return;
		}
		
		if (request.isResponded()) {
			// Success only when no SMS to a non-user failed (those are left pending).
			if (request.getSmsFailedItems().length == 0) {
				ScreenNavigator.showAlert("提示", "发送联系人已经成功.", AlertType.CONFIRMATION, 3000);		
			} else {
				ScreenNavigator.showAlert("提示", "发送联系人失败.", AlertType.CONFIRMATION, 3000);
			}
		}
	}

	
}
