package unnamed;

/**
 * One contact-activity item: whose card changed, when, and how (0: became an app user, otherwise
 * the position of the changed card field). Sorted newest first.
 */
public final class ContactEntry2 implements OrderedKey {
	private PhoneNumber account;
	private String name;
	private SchemeDate date;
	private int changeType;

	public ContactEntry2(PhoneNumber account, String name, SchemeDate date, int changeType) {
		this.account = account;
		this.name = name;
		this.date = date;
		this.changeType = changeType;
	}

	public PhoneNumber getAccount() {
		return account;
	}

	public String getName() {
		return name;
	}

	public SchemeDate getDate() {
		return date;
	}

	public int getChangeType() {
		return changeType;
	}

	public int compareTo(Object o) {
		int other = ((ContactEntry2) o).date.getSeconds();
		return date.getSeconds() > other ? 1 : (date.getSeconds() < other ? -1 : 0);
	}

	public String toString() {
		String who = name.length() != 0 ? name : String.valueOf(account);
		return who + (changeType == 0 ? " 成为iUU联系人 " : " 更新了名片 ") + date.formatDate();
	}
}
