package unnamed;

/**
 * One entry of ContactStore's index: where the full record is stored (record id and store name),
 * the display name, the number and whether the contact is an app user.
 */
public final class ContactEntry {
	private int recordId;
	private String storeName = "";
	private String sortKey = "";
	private PhoneNumber account;
	private boolean appUser;

	public ContactEntry() {
	}

	public ContactEntry(int recordId, String storeName, String sortKey, PhoneNumber account,
			boolean appUser) {
		this.recordId = recordId;
		this.storeName = storeName;
		this.sortKey = sortKey;
		this.account = account;
		this.appUser = appUser;
	}

	public int getRecordId() {
		return recordId;
	}

	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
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

	public boolean isAppUser() {
		return appUser;
	}

	public void setAppUser(boolean appUser) {
		this.appUser = appUser;
	}

	/**
	 * For ContactStore's descending order: app users first, then by name as compareLocalized
	 * orders it.
	 */
	public int compareTo(ContactEntry other) {
		if (appUser != other.appUser)
			return appUser ? 1 : -1;
		return StringUtil.compareLocalized(sortKey, other.sortKey);
	}
}
