package unnamed;

/**
 * Lets the user pick contacts and adds their numbers to the message's recipients, then shows the
 * recipients as "name<number>;" like the form does.
 */
final class SelectedContactsCollector extends Thread {
	private final MessageForm owner;

	SelectedContactsCollector(MessageForm owner) {
		this.owner = owner;
	}

	public final void run() {
		ContactEntry[] picked = ScreenNavigator.selectContacts();
		if (picked.length == 0) {
			return;
		}
		MessageData message = MessageForm.getMessage(owner);
		PhoneNumber[] numbers = message.getAddresses();
		for (int i = 0; i < picked.length; i++) {
			PhoneNumber number = picked[i].getAccount();
			// A picked entry without a number counts as already present and is skipped.
			boolean known = number == null;
			for (int j = 0; j < numbers.length && !known; j++) {
				// Numbers are compared by value, so a number already listed is added only once.
				known = numbers[j].getValue() == number.getValue();
			}
			if (!known) {
				// The array grows one slot at a time, keeping earlier recipients first.
				PhoneNumber[] grown = new PhoneNumber[numbers.length + 1];
				System.arraycopy(numbers, 0, grown, 0, numbers.length);
				grown[numbers.length] = number;
				numbers = grown;
			}
		}
		message.setAddresses(numbers);
		String names = "";
		for (int i = 0; i < numbers.length; i++) {
			int pos = MessageStore.indexOfUser(numbers[i]);
			String name = pos != -1 ? Settings.getRecord(pos).getValue() : MessageStore.lookupName(numbers[i]);
			if (name != null && name.length() != 0) {
				// A named recipient shows as, e.g., "A<13800000000>;", an unnamed one as
				// "13800000000;".
				names += name + "<" + numbers[i].toString() + ">;";
			} else {
				names += numbers[i].toString() + ";";
			}
		}
		MessageForm.getPeopleItem(owner).setText(names);
		MessageForm.setModified(owner, true);
		// Save-draft is offered once the recipients have changed.
		owner.addCommand(MessageForm.getSaveDraftCommand());
	}
}
