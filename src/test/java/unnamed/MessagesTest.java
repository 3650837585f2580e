package unnamed;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lanriza.IUUMidlet;

/** Messages J7-J10, J15-J20, J52 on two phones: A (this one, 13900000001) and B (13900000002). */
public class MessagesTest {
	/**
	 * Phone B: the same app in a class loader of its own. Every call into it goes through inB.
	 */
	static Phone b;

	@BeforeClass
	public static void setUp() throws Exception {
		// A registers first and so starts the server. B's own startServer then finds the
		// iuu.server system property already set, because system properties are shared by both
		// loaders, so both phones use one server.
		Phone.register("13900000001");
		ok();
		b = Phone.other();
		// Runs "registered" as loaded by B, so Phone.register and ok there drive B's MIDlet and
		// display. It is looked up by name, so renaming registered breaks setUp only at run time.
		inB("registered", "13900000002");
	}

	static void registered(String number) throws Exception {
		Phone.register(number);
		ok();
	}

	static void ok() {
		Phone.showing(RegisterSuccessForm.class);
		Phone.press("确定");
		Phone.showing(MainMenuScreen.class);
	}

	/**
	 * Back to the main menu once a passing alert has gone. The screens between are dropped unseen:
	 * a folder list reloading on a worker thread while MicroEmulator paints it can kill its event thread.
	 */
	static void home() {
		// A ConfirmAlert does not hold up this wait. Any other Alert is waited out first, so its
		// own dismissal cannot land on the menu later.
		Phone.await("alert gone", () -> !(Phone.current() instanceof Alert) || Phone.current() instanceof ConfirmAlert);
		// ScreenNavigator's private stack is read statically. Only the stack is popped, and
		// nothing is displayed on the way. The main menu has to be on the stack, or pop runs it
		// empty and throws EmptyStackException.
		java.util.Stack<?> stack = (java.util.Stack<?>) Phone.field(ScreenNavigator.class, null, "screenStack");
		while (!(ScreenNavigator.currentScreen() instanceof MainMenuScreen))
			stack.pop();
		// Popping shows nothing, so the menu is put on the display here.
		IUUMidlet.display.setCurrent(IUUMidlet.getMainMenu());
		Phone.showing(MainMenuScreen.class);
	}

	/** "sender>first receiver:text;" for each message of a box. */
	static String box(int box) {
		// Box numbers used by these tests: 0 inbox, 1 outbox, 2 drafts, 3 sent, 5 deleted. They
		// differ from the folder-list indexes that folder(i) takes. A message shows as, say,
		// "13900000001>13900000002:hello B;".
		StringBuilder s = new StringBuilder();
		for (Object o : MessageStore.listMessages((byte) box)) {
			CodeMessage c = (CodeMessage) o;
			// Only the first receiver is written. A message with none shows "null" there.
			PhoneNumber[] to = MessageStore.getReceivers(c, false);
			s.append(MessageStore.getSenderId(c)).append('>').append(to.length > 0 ? to[0] : null).append(':')
					.append(MessageStore.getBody(c)).append(';');
		}
		return s.toString();
	}

	/** Waits until phone B's inbox holds that "sender>receiver:text;". */
	static void bGets(String message) {
		// A failure in B arrives as an AssertionError, which await does not catch. It ends the
		// wait at once instead of counting as "not yet".
		Phone.await(message, () -> {
			try {
				return ((String) inB("box", 0)).contains(message);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	/** Runs a static method of this class in phone B; its failure is rethrown here. */
	static Object inB(String method, Object... args) throws Exception {
		// The varargs pack {method, args}, which matches run(String, Object[]). Only JDK types
		// such as String, byte[] and Object[] can cross, because the app's classes are loaded
		// twice and do not cast between phones.
		Object r = b.call("unnamed.MessagesTest", "run", method, args);
		// run returns its failures instead of throwing them, so any Throwable result means B
		// failed.
		if (r instanceof Throwable)
			throw new AssertionError("in phone B", (Throwable) r);
		return r;
	}

	/**
	 * Matches by name and argument count only. Of two methods alike in both, whichever
	 * getDeclaredMethods lists first runs.
	 */
	static Object run(String method, Object[] args) {
		for (java.lang.reflect.Method m : MessagesTest.class.getDeclaredMethods())
			if (m.getName().equals(method) && m.getParameterCount() == args.length)
				try {
					return m.invoke(null, args);
				} catch (java.lang.reflect.InvocationTargetException e) {
					return e.getCause();
				} catch (Exception e) {
					return e;
				}
		return new NoSuchMethodException(method);
	}

	/** MM menu 新建短信 with a recipient and a text typed in. */
	static MessageForm compose(String to, String text) {
		// home() first, so that 新建短信 is on the showing screen.
		home();
		Phone.press("新建短信");
		MessageForm m = Phone.showing(MessageForm.class);
		Phone.type("", to);
		Phone.type("正文:", text);
		return m;
	}

	/** J10 through the screens: MM menu 新建短信, recipient, text, 发送. */
	static void send(String to, String text) throws Exception {
		compose(to, text);
		Phone.press("发送");
		// Waits for the 发送完成 alert, then expects the text in the sent box (3).
		Phone.await("发送完成", () -> Phone.current() instanceof Alert && "发送完成".equals(((Alert) Phone.current()).getString()));
		assertTrue(box(3).contains(":" + text));
	}

	/** Opens folder i of MM → iUU短信 (草稿, 收件箱, 发件箱, 已发送的短信, 已删除的短信). */
	static MessageListForm folder(int i) throws Exception {
		// folder(1) opens box 0, folder(2) box 1, folder(0) box 2 and folder(4) box 5.
		home();
		Phone.press("iUU短信");
		Phone.showing(FolderListScreen.class);
		// The list is filled on another thread. Selecting before all 5 rows are there could hit
		// the wrong one.
		Phone.await("folders", () -> ((List) Phone.current()).size() == 5);
		Phone.select(i);
		MessageListForm f = Phone.showing(MessageListForm.class);
		// The title gains "[共" once the rows are loaded, as in "草稿[共0条]".
		Phone.await("rows", () -> f.getTitle().contains("[共"));
		return f;
	}

	/** The row of the showing folder whose preview starts with text. */
	static InviteItem row(String text) {
		MessageListForm f = Phone.showing(MessageListForm.class);
		// Holding the form's lock keeps it from being refilled mid-scan. The first row whose
		// subject has the prefix wins, and null means no row.
		synchronized (MessageListForm.getLock()) {
			for (int i = 0; i < f.size(); i++)
				if (MessageStore.getSubject(((InviteItem) f.get(i)).getAccount()).startsWith(text))
					return (InviteItem) f.get(i);
		}
		return null;
	}

	/** Fires an item command of a folder row, as the user's menu would. */
	static void fire(InviteItem item, Command c) {
		MessageListForm f = (MessageListForm) Phone.current();
		// Runs on a thread of its own, as Phone.press does, so the test thread stays free to
		// answer what the command shows. Phone.current() must be the list when this is called.
		new Thread(() -> f.commandAction(c, item)).start();
	}

	/**
	 * The first StringItem with exactly that label, or null.
	 */
	static String itemText(Form f, String label) {
		for (int i = 0; i < f.size(); i++)
			if (label.equals(f.get(i).getLabel()) && f.get(i) instanceof StringItem)
				return ((StringItem) f.get(i)).getText();
		return null;
	}

	/** In phone B: the alert, the main menu title and the folder row of the inbox. */
	static String received() throws Exception {
		// The alert and title are read before home(), which leaves both behind. The result is
		// "alert|title|row|unread/total", for example "...|...|收件箱(1/1)|1/1". A "|" inside the
		// alert text would shift the fields.
		Phone.await("alert", () -> Phone.current() instanceof Alert);
		String alert = ((Alert) Phone.current()).getString();
		String title = IUUMidlet.getMainMenu().getTitle();
		home();
		Phone.press("iUU短信");
		Phone.showing(FolderListScreen.class);
		Phone.await("folders", () -> ((List) Phone.current()).size() == 5);
		// Row 1 of the folder list is 收件箱.
		String row = ((List) Phone.current()).getString(1);
		home();
		return alert + "|" + title + "|" + row + "|" + MessageStore.countUnread((byte) 0) + "/"
				+ MessageStore.countMessages((byte) 0);
	}

	/** A message with a picture goes to a user through the server, part and all (not by carrier SMS). */
	@Test
	public void pictureMessageReachesAUser() throws Exception {
		MessageForm f = compose("13900000002", "看图");
		// The part of kind 1 (the picture) is added to the form's message itself, before 发送 reads
		// it.
		MessageForm.getMessage(f).addPart((byte) 1, new byte[] { 1, 2, 3 });
		Phone.press("发送");
		bGets("13900000001>13900000002:看图;");
		assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[]) inB("firstPart"));
	}

	static byte[] firstPart() {
		// Reads the newest inbox message. lastElement throws on an empty inbox, so this runs only
		// after bGets.
		Object[] parts = MessageStore.getParts((CodeMessage) MessageStore.listMessages((byte) 0).lastElement());
		return parts.length == 0 ? null : (byte[]) parts[0];
	}

	@Test
	public void sentToUserArrivesInTheirInboxWithTextAndSender() throws Exception {
		send("13900000002", "hello B");
		assertTrue(box(3).contains("13900000001>13900000002:hello B;"));
		bGets("13900000001>13900000002:hello B;");
		String[] r = ((String) inB("received")).split("\\|");
		assertTrue(r[0], r[0].contains("hello") && r[0].contains("发件人:13900000001"));
		assertTrue(r[1], r[1].endsWith("[新短信]"));
		String[] n = r[3].split("/");
		// The row's counts must match the store's unread/total for box 0.
		assertEquals("收件箱(" + n[0] + "/" + n[1] + ")", r[2]);
	}

	@Test
	public void emptyRecipientIsRefused() throws Exception {
		home();
		Phone.press("新建短信");
		MessageForm f = Phone.showing(MessageForm.class);
		Phone.type("正文:", "nobody");
		Phone.press("发送");
		Phone.await("alert", () -> Phone.current() instanceof Alert
				&& "收件人不能为空".equals(((Alert) Phone.current()).getString()));
		// The refused form stays showing, and nothing is stored in outbox or sent.
		assertSame(f, ScreenNavigator.currentScreen());
		assertFalse(box(1).contains("nobody") || box(3).contains("nobody"));
	}

	@Test
	public void sentToNonUserGoesByCarrierSms() throws Exception {
		send("13700000009", "by carrier");
		Phone.await("sms", () -> {
			try {
				// A carrier SMS appears in the Phone.SMS file as a tab-separated line ending
				// "\tnumber\ttext".
				return new String(Files.readAllBytes(Paths.get(Phone.SMS)), "UTF-8").contains("\t13700000009\tby carrier");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		// Nothing is left in the outbox.
		assertTrue(box(1).isEmpty());
	}

	@Test
	public void deleteThenRestoreThenDeleteForGood() throws Exception {
		inB("send", "13900000001", "to delete");
		Phone.await("delivery", () -> box(0).contains(":to delete;"));
		folder(1);
		// Delete asks for 确认 and moves the message to box 5. It does not erase it.
		fire(row("to delete"), MessageListForm.getDeleteCommand());
		Phone.press("确认");
		Phone.await("row gone", () -> row("to delete") == null);
		assertFalse(box(0).contains("to delete"));
		assertTrue(box(5).contains(":to delete;"));
		folder(4);
		// Restore needs no confirmation and puts the message back in box 0.
		fire(row("to delete"), MessageListForm.getRestoreCommand());
		Phone.await("row gone", () -> row("to delete") == null);
		assertTrue(box(0).contains(":to delete;"));
		assertFalse(box(5).contains("to delete"));
		// from the message itself, then for good from 已删除
		folder(1);
		fire(row("to delete"), MessageListForm.getShowCommand());
		Phone.showing(MessageForm.class);
		// Deleting from the open message also asks for 确认, and then the app returns to the list.
		Phone.press("删除");
		Phone.press("确认");
		Phone.await("moved", () -> box(5).contains(":to delete;"));
		Phone.showing(MessageListForm.class);
		folder(4);
		fire(row("to delete"), MessageListForm.getDeleteCommand());
		Phone.press("确认");
		Phone.await("deleted", () -> !box(5).contains("to delete"));
		assertFalse(box(0).contains("to delete"));
	}

	@Test
	public void readMarksReadAndShowsSender() throws Exception {
		inB("send", "13900000001", "read me");
		Phone.await("delivery", () -> box(0).contains(":read me;"));
		int unread = MessageStore.countUnread((byte) 0);
		folder(1);
		InviteItem read = row("read me");
		// The tap runs on its own thread, like the commands. 10,5 lies inside the row.
		new Thread(() -> read.pointerPressed(10, 5)).start(); // a tap on the row opens it
		MessageForm m = Phone.showing(MessageForm.class);
		assertEquals("read me", itemText(m, "正文:"));
		assertEquals("13900000002", itemText(m, "发件人:"));
		// The unread count was taken before opening, so opening must lower it by exactly one.
		assertEquals(unread - 1, MessageStore.countUnread((byte) 0));
	}

	@Test
	public void replyForwardCallAndSaveSender() throws Exception {
		inB("send", "13900000001", "answer me");
		Phone.await("delivery", () -> box(0).contains(":answer me;"));
		folder(1);
		fire(row("answer me"), MessageListForm.getForwardCommand());
		MessageForm m = Phone.showing(MessageForm.class);
		assertEquals("answer me", ((TextField) MessageForm.getBodyItem(m)).getString());
		// Each command opens a screen. goBack must make the list current again before the next
		// fire.
		ScreenNavigator.goBack();
		fire(row("answer me"), MessageListForm.getCallCommand());
		assertEquals("13900000002", Phone.field(PhoneNumberCanvas.class, Phone.showing(PhoneNumberCanvas.class), "number"));
		ScreenNavigator.goBack();
		fire(row("answer me"), MessageListForm.getSaveContactCommand());
		ContactListForm c = Phone.showing(ContactListForm.class);
		assertEquals("13900000002", ((TextField) c.get(1)).getString());
		ScreenNavigator.goBack();
		fire(row("answer me"), MessageListForm.getReplyCommand());
		m = Phone.showing(MessageForm.class);
		// Reply fills the recipient in as "<number>;".
		assertEquals("<13900000002>;", MessageForm.getPeopleItem(m).getText());
		Phone.type("正文:", "my answer");
		Phone.press("发送");
		bGets("13900000001>13900000002:my answer;");
	}

	@Test
	public void draftSavedByCommandAndOnBack() throws Exception {
		MessageForm m = compose("13900000002", "draft one");
		// Under MIDP, setString from code does not call itemStateChanged, so the form learns of
		// the edit only by this call.
		m.itemStateChanged(MessageForm.getBodyItem(m));
		Phone.press("保存到草稿");
		Phone.await("draft", () -> box(2).contains("13900000001>13900000002:draft one;"));
		Phone.press("新建短信");
		m = Phone.showing(MessageForm.class);
		Phone.type("正文:", "draft two");
		m.itemStateChanged(MessageForm.getBodyItem(m));
		// 返回 on a changed message asks whether to save, and 是 saves it as a draft.
		Phone.press("返回");
		Phone.press("是");
		Phone.await("draft", () -> box(2).contains(":draft two;"));
		Phone.showing(MainMenuScreen.class);
	}

	/** Three drafts: to ...03 oldest plain, to ...01 with a voice part, to ...02 newest sent by SMS (flag 64). */
	@Test
	public void folderSortedByEachSortCommand() throws Exception {
		long now = System.currentTimeMillis();
		// Times are now − 10000 s plus 0, 100 and 200 s, so ...03 is the oldest. Each subject is
		// "sort" plus the number's last digit, e.g. "sort3".
		String[][] d = { { "13600000003", "0", "t" }, { "13600000001", "100", "v" }, { "13600000002", "200", "s" } };
		for (String[] x : d) {
			MessageData m = new MessageData(new CodeMessage(-1, ""), Uuid.NIL, (byte) 0, "sort" + x[0].charAt(10),
					new Object[0], new byte[0], Settings.getPhoneNumber(), new PhoneNumber[] { new PhoneNumber(x[0]) },
					new SchemeDate(new Date(now - 10000000 + Long.parseLong(x[1]) * 1000)));
			if (x[2].equals("v"))
				m.addPart((byte) 16, new byte[] { 1 });
			MessageStore.addMessage(m, !x[2].equals("s"), (byte) 2);
		}
		MessageListForm f = folder(0);
		// Label, then the expected digit order. By time the newest comes first: 2 (200 s), 1 (100
		// s), 3 (0 s).
		String[] sorts = { "按姓名排序", "1 2 3", "按消息类型排序", "1 3 2", "按时间排序", "2 1 3" };
		for (int s = 0; s < sorts.length; s += 2) {
			Phone.press(sorts[s]);
			// Polls up to 100 × 50 ms = 5 s. It also waits until the form shows every item, so a
			// half-refilled form does not pass.
			for (int t = 0; t < 100 && !(order(f).equals(sorts[s + 1]) && f.size() == MessageListForm.getItems(f).size()); t++)
				Thread.sleep(50);
			assertEquals(sorts[s], sorts[s + 1], order(f));
		}
	}

	static String order(MessageListForm f) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < f.size(); i++) {
			String t = MessageStore.getSubject(((InviteItem) f.get(i)).getAccount());
			// Rows left by other tests are skipped, and only "sort" subjects count.
			if (t.startsWith("sort"))
				s.append(s.length() > 0 ? " " : "").append(t.charAt(4));
		}
		return s.toString();
	}

	@Test
	public void clearFolderMovesToDeletedThenClearDeletedErases() throws Exception {
		MessageData m = MessageData.newDraft();
		m.setText("clear me");
		MessageStore.addMessage(m, true, (byte) 2);
		folder(0);
		// Clearing moves the drafts to box 5, and 清空已删除的短信 then erases them.
		Phone.press("清空草稿");
		Phone.press("确认");
		Phone.await("cleared", () -> Phone.current().getTitle().equals("草稿[共0条]"));
		assertTrue(box(2).isEmpty() && box(5).contains(":clear me;"));
		folder(4);
		Phone.press("清空已删除的短信");
		Phone.press("确认");
		Phone.await("erased", () -> Phone.current().getTitle().equals("已删除的短信[共0条]"));
		assertTrue(box(5).isEmpty());
	}

	@Test
	public void outboxResent() throws Exception {
		// The wait below needs an empty outbox, so this message must leave it as well.
		MessageData none = MessageData.newDraft(); // a recipient typed as no number blocks nothing
		none.setText("no number");
		none.setAddresses(new PhoneNumber[] { new PhoneNumber("139*") });
		MessageStore.addMessage(none, true, (byte) 1);
		MessageData m = MessageData.newDraft();
		m.setText("left in outbox");
		m.setAddresses(new PhoneNumber[] { new PhoneNumber("13900000002") });
		MessageStore.addMessage(m, true, (byte) 1);
		folder(2);
		Phone.press("发送");
		Phone.await("resent", () -> box(1).isEmpty() && box(3).contains(":left in outbox;"));
		bGets("13900000001>13900000002:left in outbox;");
	}

	/** A draft whose picture does not decode shows a placeholder, and saved again it keeps its picture mark. */
	@Test
	public void draftWithUndecodablePicture() throws Exception {
		MessageData d = MessageData.newDraft();
		d.setText("odd picture");
		d.addPart((byte) 1, new byte[] { 1, 2, 3 });
		MessageStore.addMessage(d, true, (byte) 2);
		folder(0);
		fire(row("odd pic"), MessageListForm.getShowCommand());
		MessageForm m = Phone.showing(MessageForm.class);
		assertNotNull(MessageForm.getImageItem(m));
		Phone.type("正文:", "saved again");
		m.itemStateChanged(MessageForm.getBodyItem(m));
		Phone.press("保存到草稿");
		CodeMessage c = MessageForm.getTarget(m);
		Phone.await("saved", () -> MessageStore.getBody(c).equals("saved again"));
		// Bit 0 of the status byte is the picture mark kept after saving again.
		assertEquals(1, MessageStore.getStatusByte(c) & 1);
	}

	/**
	 * A picture message to non-users goes by carrier SMS. Connected but not logged in, its users stay in the
	 * outbox, and so does a receiver whose SMS fails; logged in, that receiver's failed SMS leaves a draft.
	 */
	@Test
	public void pictureMessageByCarrierSms() throws Exception {
		short state = ConnectionManager.getInstance().getState();
		// The saved state is put back both here and in finally.
		ConnectionManager.getInstance().setState((short) -1);
		try {
			sendPass("no login", "13000000000", "13700000007");
			assertTrue(box(1), box(1).contains(">13000000000:no login;"));
			// The SMS file is pointed into a directory under the real file's name, so the carrier
			// write fails.
			System.setProperty("iuu.sms.file", Phone.SMS + ".none/sms.txt"); // the carrier fails
			sendPass("sms down", "13700000006");
			assertTrue(box(1), box(1).contains(">13700000006:sms down;"));
			ConnectionManager.getInstance().setState(state);
			// null adds nothing and only runs a pass over what is in the outbox.
			sendPass(null);
			assertTrue(box(2), box(2).contains(">13700000006:sms down;"));
		} finally {
			// Later tests in this JVM share the connection state and the SMS file, so both are
			// restored even on failure.
			ConnectionManager.getInstance().setState(state);
			System.setProperty("iuu.sms.file", Phone.SMS);
		}
	}

	/** Puts a message with a picture to those numbers in the outbox (none for null), then runs a send pass. */
	static void sendPass(String text, String... to) throws Exception {
		if (text != null) {
			MessageData m = MessageData.newDraft();
			m.setText(text);
			m.addPart((byte) 1, new byte[] { 1, 2, 3 });
			PhoneNumber[] p = new PhoneNumber[to.length];
			for (int i = 0; i < to.length; i++)
				p[i] = new PhoneNumber(to[i]);
			m.setAddresses(p);
			MessageStore.addMessage(m, true, (byte) 1);
		}
		// sendWorker is read after sendOutbox, so it is the thread just started. join returns
		// silently after 20 s, and the asserts then see whatever the pass has done so far.
		ConnectionManager.getInstance().sendOutbox();
		((Thread) Phone.field(ConnectionManager.class, ConnectionManager.getInstance(), "sendWorker")).join(20000);
	}

	/** A contact card (kind 1, as SendContactsThread sends it) is offered to B, who imports it. */
	@Test
	public void receivedContactCardImported() throws Exception {
		MessageData m = MessageData.newOutbox();
		m.setText("\nCard Name\n13500000001");
		m.setAddresses(new PhoneNumber[] { new PhoneNumber("13900000002") });
		// Sent straight through the connection manager, not by way of the outbox.
		ConnectionManager.getInstance().send(new GroupRecord(m));
		assertEquals("Card Name", inB("acceptCard"));
	}

	static String acceptCard() {
		Phone.await("offer", () -> Phone.current() instanceof ConfirmAlert
				&& ((ConfirmAlert) Phone.current()).getString().contains("<13500000001>"));
		Phone.press("确认");
		// findIndexByKey gives -1 until the contact is stored.
		Phone.await("import", () -> ContactStore.findIndexByKey(new PhoneNumber("13500000001")) != -1);
		return ContactStore.getEntry(ContactStore.findIndexByKey(new PhoneNumber("13500000001"))).getSortKey();
	}
}
