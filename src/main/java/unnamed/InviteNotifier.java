/*
 * Runs on a background thread. It splits the owner's backup contacts into those already known as
 * users and those to invite, then reports each group with an alert. Known users are flagged in
 * ContactStore, sent as one batch through ConnectionManager and listed in a three-second alert.
 * The others get an SMS carrying the owner's name, and the successful ones are listed in a
 * five-second alert. Integer indexes into the owner's contact array carry the split from the first
 * loop to the later ones.
 */
package unnamed;

import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;

final class InviteNotifier extends Thread {
	private final ContactBackupData owner;

	InviteNotifier(ContactBackupData owner) {
		this.owner = owner;
	}

	public final void run() {

		System.out.println("invite uu return.");

		Vector toInvite = new Vector();
		Vector invitedByOthers = new Vector();
		Vector existingUsers = new Vector();
		// Ids and contacts are parallel arrays read through ContactBackupData. A contact whose
		// account MessageStore already holds has its id overwritten with -1, and every -1 id
		// counts as an existing user.
		for (int i = 0; i < ContactBackupData.getIds(this.owner).length; ++i) {
			if (MessageStore.containsUser(ContactBackupData.getContacts(this.owner)[i]
					.getAccount())) {
				ContactBackupData.getIds(this.owner)[i] = -1;
			}
			if (ContactBackupData.getIds(this.owner)[i] == -1) {
				existingUsers.addElement(new Integer(i));
			} else {
				toInvite.addElement(new Integer(i));
			}
		}
		int count;
		if ((count = existingUsers.size()) > 0) {
			StringBuffer message = new StringBuffer();
			Vector entries = new Vector();

			int i;
			ContactEntry entry;
			// A contact that ContactStore cannot find is still named in the alert but gets no
			// batch entry.
			for (i = 0; i < count; ++i) {
				int index = ((Integer) existingUsers.elementAt(i))
						.intValue();
				int entryIndex;
				if ((entryIndex = ContactStore
						.findIndexByKey(ContactBackupData.getContacts(this.owner)[index]
								.getAccount())) != -1) {
					entry = ContactStore.getEntry(entryIndex);
					ContactStore.setEntryFlag(entry, true);
					// Each batch entry carries the current time as its date and a kind byte of 0.
					entries.addElement(new ContactEntry2(entry.getAccount(),
							entry.getSortKey(),
							new SchemeDate(new Date()), (byte) 0));
				}
				// only the first five contacts are listed by name
				if (i < 5) {
					message.append(ContactBackupData
							.getContacts(this.owner)[index].getSortKey());
					message.append("<");
					message.append(ContactBackupData
							.getContacts(this.owner)[index].getAccount());
					message.append(">");
					message.append("\n");
				} else if (i == 5) {
					// The ellipsis is appended once, at the sixth contact, so eight contacts give
					// five lines and then a single ellipsis.
					message.append("......");
				}
			}
			// The list is sorted and refreshed after all flags are set, and then the whole batch
			// goes out in one call.
			ContactStore.sortEntries();
			ContactListScreen2.refresh();
			ContactListScreen2.setPending(0);
			ConnectionManager.getInstance()
					.sendBatch(entries);
			message.append("已经是iUU用户.");
			ScreenNavigator.showAlert("提示",
					message.toString(),
					AlertType.INFO, 3000);
			// Waits out the alert's 3000 ms display time before moving on to the next group.
			try {
				Thread.sleep(3000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if ((count = invitedByOthers.size()) > 0) {
			StringBuffer message = new StringBuffer();
			for (int i = 0; i < count; ++i) {
				int index = ((Integer) invitedByOthers.elementAt(i))
						.intValue();
				if (i < 5) {
					message.append(ContactBackupData
							.getContacts(this.owner)[index].getSortKey());
					message.append("<");
					message.append(ContactBackupData
							.getContacts(this.owner)[index].getAccount());
					message.append(">");
					message.append("\n");
				} else if (i == 5) {
					message.append("......");
				}
			}
			message.append("已经有其他人邀请了,请试试邀请其他人吧,谢谢.");
			ScreenNavigator.showAlert("提示",
					message.toString(),
					AlertType.INFO, 3000);
			try {
				Thread.sleep(3000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		int inviteCount;
		if ((inviteCount = toInvite.size()) > 0) {
			Vector sentIndexes = new Vector();
			for (int i = 0; i < inviteCount; ++i) {
				int index = ((Integer) toInvite.elementAt(i))
						.intValue();
				// Only contacts for which SmsSender.send returns true are recorded, so failed
				// sends are left out of the report.
				if (SmsSender
						.send(ContactBackupData.getContacts(this.owner)[index]
								.getAccount(),
								ContactBackupData
										.getName(this.owner))) {
					sentIndexes.addElement(new Integer(index));
				}
			}
			StringBuffer message = new StringBuffer();
			for(int i=0;i<sentIndexes.size();i++){
			    int index = ((Integer) sentIndexes.elementAt(i)).intValue();
			    if(i<5){
			        message.append(ContactBackupData
				    .getContacts(this.owner)[index].getSortKey());
				    message.append("<");
				    message.append(ContactBackupData
				    .getContacts(this.owner)[index].getAccount());
				    message.append(">");
				    message.append("\n");
			    }else if( i == 5 ){
			        message.append("......");
			    }
			}

			// No alert is shown when every send failed.
			if (message.length() != 0) {
				ScreenNavigator
						.showAlert(
								"提示",
								new StringBuffer()
										.append("恭喜您,您的邀请已成功发送给\n")
										.append(message.toString())
										.toString(), AlertType.INFO,
								5000);
			}
		}
	}
}
