package unnamed;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** A received message: J21 play its voice, J22 save its attachments, J23 answer a chat invitation (A 13900000021, B 13900000022). */
public class ReceivedMessageTest {
	static final String A = "13900000021", B = "13900000022";
	/**
	 * Starts with the AMR file header. It is compared byte for byte with the saved voice file.
	 */
	static final byte[] AMR = "#!AMR\n<\0\0".getBytes();
	static Phone b;

	@BeforeClass
	public static void setUp() throws Exception {
		Phone.register(A);
		ok();
		b = Phone.other();
		// Registers B through its own copy of Phone, and then runs ok by name there.
		b.call("unnamed.Phone", "register", B);
		b.call("unnamed.ReceivedMessageTest", "ok");
	}

	static void ok() {
		Phone.showing(RegisterSuccessForm.class);
		Phone.press("确定");
		Phone.showing(MainMenuScreen.class);
	}

	/** On phone B: an invitation (a message of kind 8) sent as the app sends its answers. */
	static void invite(String to, String xml) {
		// Runs in phone B. The message goes to B's outbox and is sent by the pass that follows.
		MessageData m = MessageData.newReport();
		m.setAddresses(new PhoneNumber[] { new PhoneNumber(to) });
		m.setText(xml);
		MessageStore.addMessage(m, true, (byte) 1);
		ConnectionManager.getInstance().sendOutbox();
	}

	/** A message from B stored in the inbox, as InboundMessageTask stores one. */
	static void receive(String text, byte[] kinds, Object[] parts) {
		// Kinds and parts are parallel arrays: kind 16 is the voice and kind 1 the picture.
		MessageStore.addMessage(new MessageData(new CodeMessage(-1, ""), Uuid.NIL, (byte) 0, text, parts, kinds,
				new PhoneNumber(B), new PhoneNumber[] { Settings.getPhoneNumber() }, new SchemeDate(new Date())), true, (byte) 0);
	}

	static String inbox() {
		String s = "";
		for (Object o : MessageStore.listMessages((byte) 0))
			s += MessageStore.getBody((CodeMessage) o) + ";";
		return s;
	}

	static String contacts() {
		String s = "";
		for (Object o : ContactStore.getRecords())
			s += ((ContactEntry) o).getSortKey() + "<" + ((ContactEntry) o).getAccount() + ">;";
		return s;
	}

	static String onB(String method) {
		try {
			return (String) b.call("unnamed.ReceivedMessageTest", method);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The inbox, 显示 on the row whose preview starts with text. */
	static MessageForm open(String text) {
		Phone.await("alert gone", () -> !(Phone.current() instanceof Alert));
		// One goBack per poll, until the main menu shows.
		Phone.await("main menu", () -> {
			if (Phone.current() instanceof MainMenuScreen)
				return true;
			ScreenNavigator.goBack();
			return false;
		});
		// the inbox as MM → iUU短信 → 收件箱 opens it, without the folder List (MicroEmulator's List is not thread-safe)
		ScreenNavigator.pushScreen(new MessageListForm("收件箱", (byte) 0));
		// The form is pushed directly, and its rows load after it shows.
		MessageListForm l = Phone.showing(MessageListForm.class);
		Phone.await("row " + text, () -> row(l, text) != null);
		new Thread(() -> l.commandAction(MessageListForm.getShowCommand(), row(l, text))).start();
		return Phone.showing(MessageForm.class);
	}

	static InviteItem row(MessageListForm l, String text) {
		for (int i = 0; i < l.size(); i++)
			if (MessageStore.getSubject(((InviteItem) l.get(i)).getAccount()).startsWith(text))
				return (InviteItem) l.get(i);
		return null;
	}

	@Test
	public void playsVoiceAsFarAsTheHostAllows() throws Exception {
		receive("voice", new byte[] { 16 }, new Object[] { AMR });
		open("voice");
		Phone.press("打开语音");
		PlayerCanvas c = Phone.showing(PlayerCanvas.class);
		// MicroEmulator plays no AMR: the canvas keeps running, and Play reports the format
		Phone.await("stopped", () -> "播放停止".equals(Phone.field(PlayerCanvas.class, c, "statusText")));
		Phone.press("播放");
		Phone.await("message", () -> "不支持该文件格式,或文件已损坏".equals(Phone.field(PlayerCanvas.class, c, "message")));
		Phone.press("返回");
		Phone.showing(MessageForm.class);
	}

	@Test
	public void savesAttachmentsToFiles() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A real 4×3 PNG, so the picture decodes.
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
		receive("media", new byte[] { 16, 1 }, new Object[] { AMR, png.toByteArray() });
		open("media");
		Object[][] cases = { { "语音另存为", ".amr", AMR }, { "图片另存为", ".png", png.toByteArray() } };
		for (Object[] c : cases) {
			Phone.press((String) c[0]);
			ComposeTest.pick("c/");
			Phone.await("/c/", () -> "/c/".equals(Phone.current().getTitle()));
			Phone.press("选择此文件夹");
			InputTextBox t = Phone.showing(InputTextBox.class);
			// The suggested name is iUU, digits and the extension, e.g. "iUU123.amr".
			assertTrue(t.getString(), t.getString().matches("iUU\\d+\\" + c[1]));
			File file = new File(ComposeTest.C, "received-" + t.getString());
			t.setString(file.getName());
			Phone.press("确定");
			// (its alert 保存成功 may be hidden at once: MicroEmulator queues the goBack but shows an Alert at once)
			Phone.await("saved", () -> file.exists() && Arrays.equals((byte[]) c[2], read(file)));
			// Removed, so each run starts without it.
			file.delete();
			Phone.showing(MessageForm.class);
		}
	}

	static byte[] read(File f) {
		try {
			return Files.readAllBytes(f.toPath());
		} catch (java.io.IOException e) {
			// Null makes the comparison fail, so a file that exists but is not fully written keeps
			// the wait going.
			return null;
		}
	}

	/** B invites A; A opens the invitation, which offers 接受 and 拒绝. */
	static MessageForm invitation(String inviter) throws Exception {
		// The inviter tells the invitations apart, and the row's preview starts with it in quotes.
		b.call("unnamed.ReceivedMessageTest", "invite", A,
				"<r><chatInv inviter=\"" + inviter + "\" type=\"0\" invitee=\"Ay\" desc=\"\"/></r>");
		Phone.await("invitation", () -> inbox().contains(inviter));
		MessageForm f = open("\"" + inviter + "\"");
		assertTrue(ComposeTest.commands(f).contains("接受") && ComposeTest.commands(f).contains("拒绝"));
		return f;
	}

	@Test
	public void acceptsChatInvitation() throws Exception {
		MessageForm f = invitation("Bee");
		Phone.press("接受");
		Phone.showing(ConfirmAlert.class);
		Phone.press("确认");
		ContactListForm c = Phone.showing(ContactListForm.class);
		assertEquals("Bee", ((TextField) c.get(0)).getString());
		assertEquals(B, ((TextField) c.get(1)).getString());
		// B receives an answer with type 1 for accept; a reject answers with type 2.
		Phone.await("answer", () -> onB("inbox").contains("<chatInv inviter=\"Bee\" type=\"1\" invitee=\"Ay\""));
		Phone.await("B's new contact", () -> onB("contacts").contains("Ay-<" + A + ">"));
		assertTrue(inbox().contains("<r action=\"done\"><chatInv inviter=\"Bee\" type=\"0\""));
		// A's invitation is marked done and no longer offers 接受.
		assertFalse(ComposeTest.commands(open("\"Bee\"")).contains("接受"));
	}

	@Test
	public void rejectsChatInvitation() throws Exception {
		MessageForm f = invitation("Cee");
		Phone.press("拒绝");
		Phone.showing(ConfirmAlert.class);
		Phone.press("确认");
		Phone.await("answer", () -> onB("inbox").contains("<chatInv inviter=\"Cee\" type=\"2\" invitee=\"Ay\""));
		Phone.await("done", () -> !ComposeTest.commands(f).contains("拒绝"));
		assertTrue(inbox().contains("<r action=\"done\"><chatInv inviter=\"Cee\" type=\"0\""));
		// A rejection leaves B with no contact for A.
		assertFalse(onB("contacts").contains("<" + A + ">"));
	}
}
