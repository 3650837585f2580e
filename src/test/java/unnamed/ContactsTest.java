package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.lanriza.IUUMidlet;

/** J24-J35: the contact list, a contact, the phone book, calls, cards, invitations, backup (issue 6). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContactsTest {
	/**
	 * Shared by the ordered tests; e_viewAndCall replaces it with the reopened list.
	 */
	static List list;

	@BeforeClass
	public static void up() throws Exception {
		Phone.register("13900000011");
		Phone.press("确定");
		Phone.showing(MainMenuScreen.class);
	}

	static java.nio.file.Path book() {
		return Paths.get(System.getProperty("iuu.phonebook"));
	}

	static String rows() {
		shown(ContactListScreen2.class);
		// Waits until the backing contacts match the list size, so rows are not read while the
		// list is refilled.
		Phone.await("the list", () -> Phone.current() == list && ContactListScreen2.getContacts((ContactListScreen2) list).size() == list.size());
		String[] r = new String[list.size()];
		for (int i = 0; i < r.length; i++)
			r[i] = list.getString(i);
		return String.join(",", r);
	}

	static String read(java.nio.file.Path file) {
		try {
			return new String(Files.readAllBytes(file), "UTF-8");
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	static String item(int i) {
		return ((StringItem) ((Form) Phone.current()).get(i)).getText();
	}

	/**
	 * Selects every row with that text; with no match the selection stays as it was.
	 */
	static void pick(String row) {
		rows();
		for (int i = 0; i < list.size(); i++)
			if (list.getString(i).equals(row))
				list.setSelectedIndex(i, true);
	}

	/**
	 * Does not wait; callers follow with rows() or alert().
	 */
	static void add(String name, String number) {
		Phone.press("新建");
		Phone.showing(ContactListForm.class);
		Phone.type("姓名", name);
		Phone.type("手机号码", number);
		Phone.press("保存");
	}

	static String alert() {
		Phone.await("an alert", () -> Phone.current() instanceof Alert);
		String text = ((Alert) Phone.current()).getString();
		Phone.press("OK");
		return text;
	}

	/** Confirms a dialog, waits until done, dismisses an alert that follows and waits for the given screen. */
	static void confirm(Class<?> back, java.util.function.BooleanSupplier done) throws Exception {
		Phone.press("确认");
		Phone.await("done", done);
		// Gives an alert that follows the work time to appear.
		Thread.sleep(500);
		// ConfirmAlert is an Alert but is not dismissed with "OK".
		if (Phone.current() instanceof Alert && !(Phone.current() instanceof ConfirmAlert))
			Phone.press("OK");
		shown(back);
	}

	/**
	 * Waits until the app's top screen is of that class and shows. MicroEmulator's List.showNotify can throw while
	 * the app refills the list on its worker thread, which leaves the old screen up: then the top one is set again.
	 */
	static <T> T shown(Class<T> c) {
		long start = System.currentTimeMillis();
		Phone.await(c.getSimpleName(), () -> {
			Displayable top = ScreenNavigator.currentScreen(), now = Phone.current();
			// Only after 2 s, and never over a plain alert, which a caller may still read; a
			// ConfirmAlert only once its result is other than -1.
			if (c.isInstance(top) && now != top && System.currentTimeMillis() - start > 2000
					&& (!(now instanceof Alert) || now instanceof ConfirmAlert && ((ConfirmAlert) now).getResult() != -1))
				IUUMidlet.display.setCurrent(top);
			return now == top && c.isInstance(now);
		});
		return c.cast(Phone.current());
	}

	/** Opens the contact list for the first time and answers its import question; returns the list once imported. */
	static List imported() {
		Phone.press("联系人");
		Phone.press("确认");
		Phone.await("the import", () -> {
			Object s = ScreenNavigator.currentScreen();
			// Reads the list's "loaded" field, since the import runs after the list is already on
			// screen.
			return s instanceof ContactListScreen2 && (Boolean) Phone.field(ContactListScreen2.class, s, "loaded");
		});
		return shown(ContactListScreen2.class);
	}

	static void delete() throws Exception {
		int n = ContactStore.count();
		Phone.press("删除联系人");
		confirm(ContactListScreen2.class, () -> ContactStore.count() < n);
	}

	@Test
	public void a_firstOpenImportsThePhoneBook() throws Exception {
		// ";" is dropped from names, so "Zhang;San" lists as "ZhangSan" and ";李四" as "李四". The
		// second entry has no mobile number.
		Files.write(book(), "name=Zhang;San|mobile=13900000021|org=ACME\nname=;李四|tel=021-5555\n".getBytes("UTF-8"));
		list = imported();
		Thread.sleep(500);
		assertEquals("ZhangSan,李四", rows());
		assertEquals("联系人 共2位联系人", list.getTitle());
		Phone.select(0);
		Phone.showing(ContactListForm.class);
		// Item 2 of the contact view holds the org value.
		assertEquals("ACME", item(2));
		Phone.press("返回");
	}

	@Test
	public void b_addEditSearchDelete() throws Exception {
		add("王五", "13900000031");
		assertEquals("ZhangSan,李四,王五", rows());
		add("", "13900000041");
		// A contact with no name is shown by its number and sorts first.
		assertEquals("13900000041,ZhangSan,李四,王五", rows());
		add("Twin", "13900000031");
		assertEquals("电话号码重复!", alert());
		Phone.press("返回");
		pick("王五");
		Phone.select(list.getSelectedIndex());
		Phone.showing(ContactListForm.class);
		Phone.press("编辑");
		Phone.await("the edit form", () -> Phone.field("姓名") != null);
		Phone.type("姓名", "Wang Wu");
		Phone.press("保存");
		Phone.await("the view", () -> Phone.current() instanceof ContactListForm && Phone.field("姓名") == null);
		assertEquals("Wang Wu", item(0));
		Phone.press("返回");
		assertEquals("13900000041,Wang Wu,ZhangSan,李四", rows());
		Phone.press("搜索");
		Phone.showing(InputTextBox.class).setString("xyz");
		Phone.press("确定");
		// No contact matches "xyz", so the list is empty and must offer no "编辑" command.
		Phone.await("the empty search", () -> Phone.current() == list && list.size() == 0);
		for (Object c : (Vector<?>) Phone.call(Displayable.class, list, "getCommands"))
			assertNotEquals("编辑", ((Command) c).getLabel());
		Phone.press("搜索");
		Phone.showing(InputTextBox.class).setString("Wang");
		Phone.press("确定");
		Phone.await("the search", () -> Phone.current() == list && list.size() == 1);
		assertEquals("Wang Wu", list.getString(0));
		delete();
		assertEquals("13900000041,ZhangSan,李四", rows());
		assertEquals(-1, ContactStore.findIndexByKey(new PhoneNumber("13900000031")));
	}

	@Test
	public void c_backupClearRestore() throws Exception {
		String before = rows();
		Phone.press("备份与恢复");
		BackupForm form = Phone.showing(BackupForm.class);
		Phone.press("备份联系人");
		confirm(BackupForm.class, () -> Settings.getLastBackupTime() != null
				&& ((StringItem) form.get(0)).getText().equals("上次备份时间:" + Settings.getLastBackupTime()));
		String made = "上次备份时间:" + Settings.getLastBackupTime();
		// Forces the form to get the backup date from the server.
		Settings.setLastBackupTime(null); // as on a phone that did not make the backup: the server tells the date
		Phone.press("返回");
		// Deletes row 0 until the store is empty.
		while (ContactStore.count() > 0) {
			pick(list.getString(0));
			delete();
		}
		assertEquals("", rows());
		Phone.press("备份与恢复");
		BackupForm again = Phone.showing(BackupForm.class);
		Phone.await("the server's backup date", () -> ((StringItem) again.get(0)).getText().equals(made));
		Phone.press("恢复联系人");
		// The three contacts left by b_addEditSearchDelete.
		confirm(BackupForm.class, () -> ContactStore.count() == 3);
		Phone.press("返回");
		assertEquals(before, rows());
		ContactEntry e = ContactStore.getEntry(ContactStore.findIndexByKey(new PhoneNumber("13900000021")));
		assertEquals("ACME", ContactStore.loadRecord(e.getRecordId(), e.getStoreName()).getField((byte) 3));
	}

	@Test
	public void d_exportToThePhoneBook() throws Exception {
		Files.write(book(), "name=;李四|tel=021-5555\n".getBytes("UTF-8"));
		Phone.press("导出iUU联系人簿");
		confirm(ContactListScreen2.class, () -> read(book()).startsWith("name=李四|"));
		// The existing entry is rewritten as "name=李四", the nameless contact is written with its
		// number only, and the org value is kept.
		assertEquals(Arrays.asList("name=李四|tel=021-5555", "mobile=13900000041", "name=ZhangSan|mobile=13900000021|org=ACME"),
				Files.readAllLines(book()));
	}

	@Test
	public void e_viewAndCall() throws Exception {
		Vector<String> urls = new Vector<>();
		// A platform request shows up as a message whose text ends in the URL.
		org.microemu.app.ui.Message.addListener((level, title, text, t) -> urls.add(text));
		pick("ZhangSan");
		Phone.select(list.getSelectedIndex());
		Phone.showing(ContactListForm.class);
		assertEquals("ZhangSan 13900000021 ACME", item(0) + " " + item(1) + " " + item(2));
		Phone.press("返回");
		rows();
		Phone.press("呼叫");
		Phone.showing(PhoneNumberCanvas.class);
		Phone.press("呼叫");
		Phone.await("the dial", () -> urls.size() > 0);
		assertTrue(urls.get(0), urls.get(0).endsWith(" tel:13900000021"));
		Phone.press("返回");
		rows();
		Phone.press("返回");
		((ScrollingLabelItem) Phone.showing(MainMenuScreen.class).get(0)).keyPressed(Canvas.KEY_NUM1);
		// KEY_NUM1 on the menu opens the pad with "1"; then 0, 8, -8 and # dial "10#", so the 8 is
		// taken back.
		PhoneNumberCanvas pad = Phone.showing(PhoneNumberCanvas.class);
		pad.keyPressed(Canvas.KEY_NUM0);
		pad.keyPressed(Canvas.KEY_NUM8);
		pad.keyPressed(-8);
		pad.keyPressed(Canvas.KEY_POUND);
		Phone.press("呼叫");
		Phone.await("the dial", () -> urls.size() > 1);
		assertTrue(urls.get(1), urls.get(1).endsWith(" tel:10#"));
		Phone.press("返回");
		Phone.showing(MainMenuScreen.class);
		Phone.press("联系人");
		// Opening the list again builds a new screen, so later tests must use that one.
		Phone.await("a new list", () -> Phone.current() instanceof ContactListScreen2 && Phone.current() != list);
		list = (List) Phone.current();
	}

	@Test
	public void f_inviteTextsNonUsersAndMarksUsers() throws Exception {
		pick("13900000041");
		Phone.press("邀请加入iUU");
		// Each line of the SMS file is sender, recipient and text, separated by tabs.
		Phone.await("the invite SMS", () -> read(Paths.get(Phone.SMS)).contains("\t13900000041\t" + Settings.getInviteText()));
		// The phone's own number belongs to a user, so inviting it only shows an alert.
		add("Me", "13900000011");
		pick("Me");
		Phone.press("邀请加入iUU");
		assertEquals("Me<13900000011>\n已经是iUU用户.", alert());
		// The user is listed first and marked with an image; other rows have none.
		assertEquals("Me,13900000041,ZhangSan,李四", rows());
		assertNotNull(list.getImage(0));
		assertNull(list.getImage(1));
	}

	@Test
	public void g_newNumberOfAUserAsksAndDropsTheMark() throws Exception {
		pick("Me");
		Phone.press("编辑");
		Phone.await("the edit form", () -> Phone.field("手机号码") != null);
		Phone.type("手机号码", "13900000061");
		Phone.press("保存");
		// Answers the question asked when a user's number changes.
		Phone.press("确认");
		// With the mark gone, "Me" sorts among the other contacts again.
		assertEquals("13900000041,Me,ZhangSan,李四", rows());
		assertNull(list.getImage(1));
		ContactEntry e = ContactStore.getEntry(1);
		assertEquals("n|13900000061", ContactStore.loadRecord(e.getRecordId(), e.getStoreName()).getField((byte) 0) + "|" + e.getAccount());
	}

	@Test
	public void h_userMarkOnAContactWhoseStoreIsGoneChangesNothing() {
		// No store named "contactdb9" exists, so setting the flag must leave the entry unchanged.
		ContactEntry e = new ContactEntry(1, "contactdb9", "Gone", new PhoneNumber("13900000091"), false);
		ContactStore.setEntryFlag(e, true);
		assertFalse(e.isAppUser());
	}
}
