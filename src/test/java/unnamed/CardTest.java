package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J36-J39 and J30 on two phones: A (this one, 13900000012) and B (13900000013, Phone.other()). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CardTest {
	/**
	 * Position i of the string passed to edit() is typed into the field labelled LABELS[i], so
	 * "Alice A|NewCo" fills only the first two fields.
	 */
	static final String[] LABELS = { "姓名", "公司", "部门", "职位", "地址", "电话", "传真", "电邮", "主页", "留言" };
	/**
	 * Nine fields, matching LABELS[1..9] and the nine record fields 3..11 that update() returns,
	 * so B reads "true|" + CARD once it has the card.
	 */
	static final String CARD = "ACME|R&D|Boss|Road 1|0105551|0105552|a@b.cn|http://a.cn|hi";
	/**
	 * Runs the static methods of this class on the second phone through b.call.
	 */
	static Phone b;

	@BeforeClass
	public static void up() throws Exception {
		// A registers before B, so B's contact "Alice" carries the number of a phone that is
		// already a user.
		Phone.register("13900000012");
		Phone.press("确定");
		Phone.showing(MainMenuScreen.class);
		b = Phone.other();
		b.call("unnamed.Phone", "register", "13900000013");
		b.call("unnamed.Phone", "press", "确定");
		// Cast to Object so the array goes over as a single argument rather than being spread as
		// the argument list.
		b.call("unnamed.CardTest", "addContacts", (Object) new String[] { "Alice", "13900000012" });
	}

	/** Opens the contact list from the main screen (first time: an empty import) and adds contacts. */
	static void addContacts(String[] namesAndNumbers) {
		Phone.showing(MainMenuScreen.class);
		// Answers the import question asked when the contact list is first opened.
		ContactsTest.imported();
		for (int i = 0; i < namesAndNumbers.length; i += 2) {
			// Taken before saving so the wait below sees exactly one new record.
			int count = ContactStore.count();
			Phone.press("新建");
			Phone.showing(ContactListForm.class);
			Phone.type("姓名", namesAndNumbers[i]);
			Phone.type("手机号码", namesAndNumbers[i + 1]);
			Phone.press("保存");
			Phone.await("saved", () -> ContactStore.count() == count + 1);
			ContactsTest.shown(ContactListScreen2.class);
		}
	}

	/** On B: the periodic update with auto-update on or off; returns the app-user flag and card fields 3..11 of contact 0. */
	static String update(Boolean auto) {
		// Both timestamps go back to "0" on every call so one run's stored state does not carry
		// into the next.
		Settings.setAutoUpdate(auto);
		ConfigStore.writeConfig("contactstatusupdatetimestamp", "0");
		ConfigStore.writeConfig("contactupdatetimestamp", "0");
		// run() is called on this thread, so the record is read only after the update has
		// finished.
		new ContactUpdateTask(ConnectionManager.getInstance()).run();
		ContactEntry e = ContactStore.getEntry(0);
		ContactRecord r = ContactStore.loadRecord(e.getRecordId(), e.getStoreName());
		// With nothing fetched each field reads as empty, giving "true" plus nine bars:
		// "true|||||||||".
		String s = "" + e.isAppUser();
		for (byte f = 3; f < 12; f++)
			s += "|" + r.getField(f);
		return s;
	}

	/**
	 * Joins every item of the shown form, e.g. "Alice A|13900000012|ACME|...": name, own number,
	 * then the card fields.
	 */
	static String cardFields() {
		Form f = (Form) Phone.current();
		String s = ((StringItem) f.get(0)).getText();
		for (int i = 1; i < f.size(); i++)
			s += "|" + ((StringItem) f.get(i)).getText();
		return s;
	}

	static void edit(String values) {
		Phone.press("编辑");
		Phone.await("the edit form", () -> Phone.field("公司") != null);
		CardForm form = (CardForm) Phone.current();
		// split drops trailing empty strings, so empty trailing fields are not typed and keep
		// their old text. More than ten parts would overrun LABELS.
		String[] v = values.split("\\|");
		for (int i = 0; i < v.length; i++)
			Phone.type(LABELS[i], v[i]);
		form.itemStateChanged(Phone.field("姓名"));
		Phone.press("保存");
		// View and edit form are the same class; only the edit form has a "公司" field.
		Phone.await("the view", () -> Phone.current() instanceof CardForm && Phone.field("公司") == null);
	}

	/** Waits until the server has handled what this phone sent before (it answers a connection in order). */
	static void sync() {
		// An empty request. The server answers a connection in order, so its response means
		// everything sent earlier is handled.
		ArrayBlock request = new ArrayBlock(new PhoneNumber[0]);
		ConnectionManager.getInstance().send(request);
		request.awaitResponse();
	}

	@Test
	public void a_myCardSavedSharedAndReadByAnotherUser() throws Exception {
		Phone.press("我的名片");
		Phone.showing(CardForm.class);
		// Editing before the fetched card is stored would race with the fetch.
		Phone.await("the card fetched", () -> ConfigStore.recordStoreExists("mycard"));
		edit("Alice A|" + CARD);
		assertEquals("Alice A|13900000012|" + CARD, cardFields());
		Phone.press("共享我的名片");
		Phone.press("是");
		Phone.await("shared", () -> Settings.isSharing());
		// Without this, B could update before the server knows the card is shared.
		sync();
		// Auto-update off: B learns only that Alice is a user, with no card fields.
		assertEquals("true|||||||||", b.call("unnamed.CardTest", "update", false));
		assertEquals("true|" + CARD, b.call("unnamed.CardTest", "update", true));
		// MIDP deletes a record store only once every open is closed, so it is closed until
		// closing throws.
		RecordStore rs = RecordStore.openRecordStore("mycard", false);
		try {
			while (true)
				rs.closeRecordStore();
		} catch (Exception e) {
		}
		RecordStore.deleteRecordStore("mycard");
		Phone.press("返回");
		Phone.press("我的名片");
		Phone.showing(CardForm.class);
		// With the local store gone, the card can only come back from the server.
		Phone.await("the card from the server", () -> cardFields().equals("Alice A|13900000012|" + CARD));
	}

	@Test
	public void b_activityShowsAndClears() throws Exception {
		assertEquals("y|n", b.call("unnamed.CardTest", "activity"));
	}

	/** On B: the new-activity flag before and after opening 联系人动态; checks both views and clears one. */
	static String activity() throws Exception {
		// The flag is read first because opening the activity view clears it; "y|n" is expected.
		String day = new SchemeDate(new java.util.Date()).formatDate(), r = ConfigStore.readConfig("hasnewactivity");
		Phone.press("返回");
		Phone.showing(MainMenuScreen.class);
		Phone.press("联系人动态");
		List l = Phone.showing(ContactListScreen.class);
		Phone.await("changed cards", () -> l.size() > 0 && l.getString(0).equals("Alice 更新了名片 " + day));
		Phone.press("新增iUU联系人");
		Phone.await("new users", () -> l.size() == 1 && l.getString(0).equals("Alice 成为iUU联系人 " + day));
		Phone.press("清空");
		Phone.press("确认");
		Phone.await("cleared", () -> l.size() == 0);
		Phone.press("联系人动态");
		// Clearing one tab leaves the changed-card entries in place.
		Phone.await("changed cards kept", () -> l.size() > 0);
		return r + "|" + ConfigStore.readConfig("hasnewactivity");
	}

	@Test
	public void c_autoUpdateOffAndUnsharedCardIsNotSent() throws Exception {
		Phone.press("不自动更新联系人");
		Phone.press("是");
		Phone.await("auto-update off", () -> !Settings.isAutoUpdateEnabled());
		Phone.press("取消共享我的名片");
		Phone.press("是");
		Phone.await("unshared", () -> !Settings.isSharing());
		// Only the name and company are typed.
		edit("Alice A|NewCo");
		sync();
		// B still gets the old CARD, so the edit made while unshared was not sent.
		assertEquals("true|" + CARD, b.call("unnamed.CardTest", "update", true));
	}

	@Test
	public void d_sendCardToAnotherUser() throws Exception {
		Phone.press("返回");
		addContacts(new String[] { "Bob", "13900000013", "Carol", "13900000051" });
		List list = (List) Phone.current();
		// The list is sorted, so row 1 is Carol and row 0 is Bob (phone B); the assert below
		// checks this.
		list.setSelectedIndex(1, true);
		assertEquals("Carol", list.getString(1));
		Phone.press("发送本联系人至");
		Phone.await("the picker", () -> Phone.current() != list && Phone.current() instanceof ContactListScreen2
				&& ((List) Phone.current()).size() == 2);
		((List) Phone.current()).setSelectedIndex(0, true);
		Phone.press("确认");
		Phone.await("sent", () -> Phone.current() instanceof javax.microedition.lcdui.Alert
				&& ((javax.microedition.lcdui.Alert) Phone.current()).getString().equals("发送联系人已经成功."));
		assertEquals("是否接受一个号码为<13900000051>,姓名为\"Carol\"的新名片?|Carol", b.call("unnamed.CardTest", "acceptCard"));
	}

	/** On B: accepts the card offered and returns its prompt and the new contact's name. */
	static String acceptCard() {
		Phone.await("the offer", () -> Phone.current() instanceof ConfirmAlert);
		String text = ((ConfirmAlert) Phone.current()).getString();
		Phone.press("确认");
		// findIndexByKey gives -1 until the accepted card has been stored.
		Phone.await("the new contact", () -> ContactStore.findIndexByKey(new PhoneNumber("13900000051")) != -1);
		return text + "|" + ContactStore.getEntry(ContactStore.findIndexByKey(new PhoneNumber("13900000051"))).getSortKey();
	}
}
