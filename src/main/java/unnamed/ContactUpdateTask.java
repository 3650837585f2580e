/*
 * Runs on a timer to refresh contact data from the server in two independent steps. Each step
 * reads its last-run time in seconds from ConfigStore, using 0 when the value is missing or
 * unparseable. It compares that time with now and, once enough time has passed, sends the accounts
 * of stored contacts and waits. A step's timestamp is written only after a response, so an unsent
 * or unanswered request is tried again on the next run.
 */
package unnamed;

import java.util.Date;
import java.util.TimerTask;
import java.util.Vector;

/**
 * 联系人更新计时器
 * <p>
 * 每隔8个小时,将所有的联系人状态更新一遍,如果开启了自动获取联系人信息,则每隔12个小时更新联系人信息
 * 
 *
 */
final class ContactUpdateTask  extends TimerTask{
	/**
	 * 连接管理器
	 */
	private final ConnectionManager owner;
	ContactUpdateTask(final ConnectionManager owner){
		this.owner = owner;
	}
	public final void run() {
		System.out.println("run update contact.");
		String value = ConfigStore.readConfig("contactstatusupdatetimestamp");
		int timestamp = 0;
		try {
			timestamp = Integer.parseInt(value);
		} catch (Exception ex) {}
		
		SchemeDate timeEarlier = new SchemeDate(timestamp);
		SchemeDate timeNearer = new SchemeDate(new Date());
		
		// Seconds are masked to unsigned 32-bit before subtracting; 86400 / 3 is 28800 s, so a
		// stored 1000 and a current 30000 differ by 29000 and start a status update.
		if (((timeNearer.getSeconds() & 0xFFFFFFFFL) - (timeEarlier.getSeconds() & 0xFFFFFFFFL)) > (86400 / 3)) {
			Vector records = ContactStore.getRecords();
			
			Vector list = new Vector();
			
			for (int i=0; i<records.size(); i++) {
				ContactEntry record = (ContactEntry)records.elementAt(i);
				
				if (record.getAccount() != null && record.getAccount().getValue() != 0) {
					list.addElement(record.getAccount());
				}
			}
			
			// When no contact has an account nothing is sent and the timestamp stays, so this
			// check passes again on every run.
			if (list.size() > 0) {
				PhoneNumber[] numbers = new PhoneNumber[list.size()];
				list.copyInto(numbers);
				
				BlockingRequest request = new ArrayBlock(numbers);
				
				if (owner.send(request)) {
					request.awaitResponse();
					
					if (request.isResponded()) {
						// The local current time is stored here, while the second step stores the
						// date the server returned.
						ConfigStore.writeConfig("contactstatusupdatetimestamp", Long.toString(timeNearer.getSeconds()));
					}
				}
			}
		}
		
		if (Settings.isAutoUpdateEnabled()) {
			String value2 = ConfigStore.readConfig("contactupdatetimestamp");
			
			int timestamp2 = 0;
			
			try {
				timestamp2 = Integer.parseInt(value2);
				
			} catch (Exception ex) {}
			
			SchemeDate timeEarlier2 = new SchemeDate(timestamp2);
			
			SchemeDate timeNearer2 = new SchemeDate(new Date());
			
			// 3600*12 is 43200 seconds; only app-user contacts with an account are refreshed.
			if (((timeNearer2.getSeconds() & 0xFFFFFFFFL) - (timeEarlier2.getSeconds() & 0xFFFFFFFFL)) > (3600 * 12)) {
				Vector records2 = ContactStore.getRecords();
				
				Vector list2 = new Vector();
				
				for (int i=0; i<records2.size(); i++) {
					ContactEntry record = (ContactEntry)records2.elementAt(i);
					
					if (record.getAccount() != null && record.getAccount().getValue() != 0) {
						if (record.isAppUser()) {
							list2.addElement(record.getAccount());
						}
					}
				}
				
				if (list2.size() > 0) {
					PhoneNumber[] numbers2 = new PhoneNumber[list2.size()];
					
					list2.copyInto(numbers2);
					
					// The previous update time is sent along with the accounts.
					final ContactRecord2 request2 = new ContactRecord2(timeEarlier2, numbers2);
					
					if (owner.send(request2)) {
						request2.awaitResponse();
						
						if (request2.isResponded()) {
							ConfigStore.writeConfig("contactupdatetimestamp", Long.toString(request2.getDate().getSeconds()));
						}
					}
				}
			}
		}
		
	}
	
}
