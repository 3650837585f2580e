/*
 * Runs at startup to restore a session. It tries a login when login info is stored, then a contact
 * request when a contact id is saved. On the first response carrying a non-zero number it stores
 * the credentials and stops; otherwise it navigates to a stage.
 */
package unnamed;

import com.lanriza.IUUMidlet;

/**
 * 程序启动时加载
 * 
 *
 */
final class StartupLoader extends Thread {
	/**
	 * 连接管理器
	 */
	private final ConnectionManager owner;
	StartupLoader(final ConnectionManager owner){
		this.owner = owner;
	}
	public final void run() {
		Settings.setRegistrationStatus("8");
		if (null != Settings.getLoginInfo() && !"".equals(Settings.getLoginInfo())) {
			LoginRequest request = new LoginRequest();
			if (owner.send(request)) {
				request.awaitResponse();
				if (request.isResponded() && request.user != null && request.user.getValue() != 0) {
					owner.setCredentials(request.user, request.password);
						return;
				}
			}
		}
		
		long contactId = Settings.getContactId();

		// With no stored contact id, one is made from the local address and saved, and the stage
		// navigation below follows.
		if (contactId == 0) {
			String localAddress= SocketManager.getInstance().getLocalAddress();
			contactId = Contact.generateId(localAddress);
				
			// 保存联系人ID
			Settings.setContactId(contactId);
		} else {
			Contact contact = new Contact(false);
			
			if (owner.send(contact)) {
				contact.awaitResponse();
				
				if (contact.isResponded() && contact.phoneNumber != null && contact.phoneNumber.getValue() != 0) {
					owner.setCredentials(contact.phoneNumber, contact.password);
					return;
				}
			}
		}
		// For stages 2, 4, 8 and 9 the saved start stage is used; any other current stage is shown
		// again.
		if (IUUMidlet.stage != 2 && IUUMidlet.stage != 4 && 
				IUUMidlet.stage != 9 && IUUMidlet.stage != 8) {
			IUUMidlet.getInstance().navigate(IUUMidlet.stage);
		} else {
			IUUMidlet.getInstance().navigate(Settings.getStartStage());
		}
	}
}
