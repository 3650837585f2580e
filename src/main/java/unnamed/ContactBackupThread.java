/*
 * Backs up every local contact to the server from a background thread. It gives up when the socket
 * is down or the connection manager reports one of four states, then asks the user to confirm. It
 * encodes each contact while a progress alert counts them, sends the kept strings in one
 * QueryRequest and waits for the reply. On status 0 it saves the returned time and refreshes the
 * owning form; every outcome after the alert first pops it with goBack.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

/**
 * 联系人备份线程
 * 
 *
 */
final class ContactBackupThread extends Thread{
	/**
	 * 所属窗体
	 */
	private final BackupForm owner;
	
	ContactBackupThread(BackupForm owner){
		this.owner = owner;
	}
	public final void run() {
		if ((!SocketManager.getInstance().isConnected()) || (ConnectionManager.getInstance().getState() == -1) || (ConnectionManager
		.getInstance().getState() == -2) || (ConnectionManager.getInstance().getState() == -5)
		|| (ConnectionManager.getInstance().getState() == -4)) {
			ScreenNavigator.showAlert("提示", "网络暂时不通,请稍后再试.", AlertType.INFO, 3000);
			return;
		}
		
		if (ScreenNavigator.showConfirm("提示", "请注意：联系人信息将被备份到网络,您上次备份的数据将被覆盖掉,是否备份联系人?", AlertType.CONFIRMATION, (byte) 1)) {
			ConnectionManager connectionManager = ConnectionManager.getInstance();
			
			int count = ContactStore.count();
			
			Vector contacts = new Vector();
			
			ProgressAlert alert = new ProgressAlert("正在备份联系人...");
			
			alert.setTotal(count);
			
			ScreenNavigator.pushScreen(alert);
			
			try {
				Thread.sleep(500);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
			
			for (int i=0; i<count; i++) {
				ContactEntry record = ContactStore.getEntry(i);
				
				String contactEncoded = ConnectionManager.encodeContact(record);
				
				// 跳过空的和超过3000字符的联系人
				if (contactEncoded.length() == 0 || contactEncoded.length() > 3000) {
				} else {
					contacts.addElement(contactEncoded);
				}
				
				// Progress counts every contact, skipped ones too, so it ends at the total given
				// to setTotal.
				alert.setProgress(i + 1);
			}
			
			String[] data = new String[contacts.size()];
			
			contacts.copyInto(data);
			
			final QueryRequest request = new QueryRequest(data);
			
			connectionManager.send(request);
			
			request.awaitResponse();
			
			if (!request.isResponded()) {
				// Pops the progress alert pushed above before the failure alert shows.
				ScreenNavigator.goBack();
				
				ScreenNavigator.showAlert("提示", "联系人备份失败,请稍后重试", AlertType.CONFIRMATION, Alert.FOREVER);
				return;
			}
			
			// A non-zero status is shown as a failed backup, as no reply is.
			if (request.getStatus() == 0) {
				// The server's result is stored as the last backup time before the form is
				// refreshed.
				Settings.setLastBackupTime(request.getResult());
				
				owner.refreshStatus();
				
				ScreenNavigator.goBack();
				
				ScreenNavigator.showAlert("提示", "您已成功将所有联系人备份到网络.", AlertType.CONFIRMATION, Alert.FOREVER);
			} else {
				ScreenNavigator.goBack();
				ScreenNavigator.showAlert("提示", "联系人备份失败,请稍后重试", AlertType.CONFIRMATION, Alert.FOREVER);
			}
			
		}
		
	}
}
