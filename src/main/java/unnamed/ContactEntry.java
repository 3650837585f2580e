package unnamed;

/**
 * One entry of ContactStore's index: where the full record is stored (record id and store name),
 * the display name, the number and whether the contact is an app user.
 */
public final class ContactEntry {
	private int category;
	private String label = "";
	private String sortKey = "";
	private PhoneNumber account;
	private boolean pinned;

	public ContactEntry() {
	}

	public ContactEntry(int category, String label, String sortKey, PhoneNumber account,
			boolean pinned) {
		this.category = category;
		this.label = label;
		this.sortKey = sortKey;
		this.account = account;
		this.pinned = pinned;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public PhoneNumber getAccount() {
		return account;
	}

	public void setAccount(PhoneNumber account) {
		this.account = account;
	}

	public boolean isPinned() {
		return pinned;
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	/**
	 * For ContactStore's descending order: app users first, then by name as compareLocalized
	 * orders it.
	 */
	public int compareTo(ContactEntry other) {
		if (pinned != other.pinned)
			return pinned ? 1 : -1;
		return StringUtil.compareLocalized(sortKey, other.sortKey);
	}
}
