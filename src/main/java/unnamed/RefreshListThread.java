package unnamed;

import java.util.Vector;

/**
 * Rebuilds the InviteItem rows of a MessageListForm from the store, sorted by the current sort mode.
 */
final class RefreshListThread extends Thread {
	private final MessageListForm list;

	RefreshListThread(MessageListForm list) {
		this.list = list;
	}

	public final void run() {
		// The shared lock keeps two refreshes from interleaving the clear and fill of the same
		// list.
		synchronized (MessageListForm.getLock()) {
			byte mode = MessageListForm.getMode(list);
			Vector items = MessageListForm.getItems(list);
			// The Vector and the form are cleared together, so their entries stay in step.
			items.removeAllElements();
			list.deleteAll();
			Vector codes = MessageStore.listMessages(mode);
			for (int i = 0; i < codes.size(); i++) {
				CodeMessage code = (CodeMessage) codes.elementAt(i);
				// Status bit 0 (picture) and bit 1 (invitation) are the item's icon flags.
				byte status = MessageStore.getStatusByte(code);
				boolean invite = (status & 2) != 0;
				// Deleted messages show the people of the box they came from.
				byte type = mode == 5 ? MessageStore.getType(code) : mode;
				// Received messages (type 0) are titled by sender, all others by their receivers
				// joined with ";", e.g. "A;13800000000".
				String title = "";
				if (type == 0) {
					title = nameOf(MessageStore.getSenderId(code));
				} else {
					PhoneNumber[] receivers = MessageStore.getReceivers(code, false);
					for (int j = 0; j < receivers.length; j++) {
						title += (j > 0 ? ";" : "") + nameOf(receivers[j]);
					}
				}
				InviteItem item = new InviteItem(code, title, MessageStore.getSubject(code),
						MessageStore.getTimestamp(code).getDate(), MessageStore.getFlags(code), status);
				item.setDefaultCommand(MessageListForm.getShowCommand());
				item.addCommand(MessageListForm.getDeleteCommand());
				if (mode == 5) {
					item.addCommand(MessageListForm.getRestoreCommand());
				}
				// Reply, call and save-contact appear only on received messages that are not
				// invitations. Forward is also allowed in mode 3.
				if (mode == 0 && !invite) {
					item.addCommand(MessageListForm.getReplyCommand());
					item.addCommand(MessageListForm.getCallCommand());
					item.addCommand(MessageListForm.getSaveContactCommand());
				}
				if ((mode == 0 || mode == 3) && !invite) {
					item.addCommand(MessageListForm.getForwardCommand());
				}
				item.setItemCommandListener(list);
				items.addElement(item);
			}
			// Sorting runs once all items are built. An empty list sorts the range 0 to -1.
			Rc4Cipher.quickSort(items, 0, items.size() - 1);
			for (int i = 0; i < items.size(); i++) {
				list.append((InviteItem) items.elementAt(i));
			}
			MessageListForm.updateTitle(list);
			if (mode == 1) {
				list.addCommand(MessageListForm.getSendCommand());
			}
			// Cleared inside the lock, only after the rebuild has finished.
			MessageListForm.pendingRefresh = false;
		}
	}

	/** Name of a service member or contact, else the number itself. */
	private static String nameOf(PhoneNumber number) {
		int pos = MessageStore.indexOfUser(number);
		String name = pos != -1 ? Settings.getRecord(pos).getValue() : MessageStore.lookupName(number);
		// A null or empty name falls back to the number's display form.
		return name == null || name.length() == 0 ? number.toString() : name;
	}
}
