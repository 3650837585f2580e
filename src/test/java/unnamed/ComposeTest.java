package unnamed;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

/** Composing a message: J11 recipients from contacts, J12 voice, J13 photo (no microphone or camera here), J14 picture file. */
public class ComposeTest {
	/** MicroEmulator's FileConnection root "c/" (org.microemu.cldc.file.FileSystem). */
	static final File C = new File(System.getProperty("user.home"), ".microemulator/filesystem/c");

	@BeforeClass
	public static void setUp() throws Exception {
		Phone.register("13900000011");
		Phone.showing(RegisterSuccessForm.class);
		Phone.press("确定");
	}

	static MessageForm compose() {
		Phone.showing(MainMenuScreen.class);
		Phone.press("新建短信");
		return Phone.showing(MessageForm.class);
	}

	/** Back from the form, not keeping a draft. */
	static void leave() {
		Phone.press("返回");
		// Backing out may ask whether to keep a draft; "否" drops it.
		Phone.await("main menu", () -> Phone.current() instanceof MainMenuScreen || Phone.current() instanceof ConfirmAlert);
		if (Phone.current() instanceof ConfirmAlert)
			Phone.press("否");
		Phone.showing(MainMenuScreen.class);
	}

	static String commands(Displayable d) {
		String s = "";
		// getCommands is not part of the MIDP Displayable API, so it is called through Phone.call.
		// Every label ends in ";", so "返回;" means exactly one command.
		for (Object c : (java.util.Vector<?>) Phone.call(Displayable.class, d, "getCommands"))
			s += ((Command) c).getLabel() + ";";
		return s;
	}

	static int index(List l, String entry) {
		for (int i = 0; i < l.size(); i++)
			if (l.getString(i).equals(entry))
				return i;
		return -1;
	}

	/** Selects a row of the showing list by its text, once it is there. */
	static void pick(String entry) {
		// The list fills asynchronously; selecting before the row exists would use index -1.
		Phone.await(entry, () -> Phone.current() instanceof List && index((List) Phone.current(), entry) >= 0);
		Phone.select(index((List) Phone.current(), entry));
	}

	/**
	 * Written straight to the store, not through the UI. The entry goes in at its sorted position
	 * first, then a record with name in field 1 and number in field 2.
	 */
	static void contact(String name, String number) {
		ContactEntry e = new ContactEntry();
		e.setSortKey(name);
		e.setAccount(new PhoneNumber(number));
		ContactStore.insertEntry(ContactStore.findInsertPosition(e), e);
		ContactRecord r = new ContactRecord();
		r.setField((byte) 1, name);
		r.setField((byte) 2, number);
		ContactStore.saveNewRecord(r, e);
	}

	/** Ticks the named rows of the contact picker and confirms (or cancels). */
	static void choose(String button, String... names) {
		Phone.press("添加收件人");
		ContactListScreen2 l = Phone.showing(ContactListScreen2.class);
		// Three contacts, as added in picksRecipientsFromContacts.
		Phone.await("contacts", () -> l.size() == 3);
		for (String n : names)
			l.setSelectedIndex(index(l, n), true);
		Phone.press(button);
		Phone.showing(MessageForm.class);
	}

	@Test
	public void picksRecipientsFromContacts() throws Exception {
		contact("Alice", "13911110001");
		contact("Bob", "13911110002");
		contact("Carol", "13911110003");
		MessageForm f = compose();
		StringItem people = MessageForm.getPeopleItem(f);
		choose("确认", "Alice", "Carol");
		Phone.await("recipients", () -> people.getText().equals("Alice<13911110001>;Carol<13911110003>;"));
		assertTrue(commands(f).contains("保存到草稿"));
		choose("返回", "Bob");
		// Cancelling changes nothing visible to wait for, so a fixed pause comes before the count
		// is checked.
		Thread.sleep(300);
		assertEquals(2, MessageForm.getMessage(f).getAddresses().length);
		// a number already among the recipients is not added twice
		choose("确认", "Alice", "Bob");
		Phone.await("recipients", () -> people.getText().equals("Alice<13911110001>;Carol<13911110003>;Bob<13911110002>;"));
		assertEquals(3, MessageForm.getMessage(f).getAddresses().length);
		leave();
	}

	@Test
	public void voiceRecorderSaysThereIsNoMicrophoneAndGoesBack() throws Exception {
		MessageForm f = compose();
		Phone.press("添加录音");
		VoiceRecorderCanvas c = Phone.showing(VoiceRecorderCanvas.class);
		assertEquals("您的手机不允许JAVA程序使用麦克风", Phone.field(VoiceRecorderCanvas.class, c, "status"));
		assertEquals("返回;", commands(c));
		Phone.press("返回");
		Phone.showing(MessageForm.class);
		Thread.sleep(300);
		assertEquals(0, MessageForm.getMessage(f).getPartKinds().length);
		assertEquals("添加录音", ((StringItem) f.get(3)).getText());
		assertTrue(commands(f).contains("添加录音"));
		leave();
	}

	@Test
	public void cameraRunsAsFarAsTheHostAllows() throws Exception {
		MessageForm f = compose();
		Phone.press("添加照片");
		CameraForm c = Phone.showing(CameraForm.class);
		Phone.press("拍照");
		Phone.await("no camera", () -> c.size() == 1
				&& ((StringItem) c.get(0)).getText().equals("您的手机不允许JAVA程序使用照相机,您可以使用插入图片功能."));
		Phone.press("返回");
		Phone.showing(MessageForm.class);
		Thread.sleep(300);
		assertEquals(0, MessageForm.getMessage(f).getPartKinds().length);
		assertTrue(commands(f).contains("添加照片") && commands(f).contains("插入图片"));
		leave();
	}

	@Test
	public void insertsPictureFromFile() throws Exception {
		C.mkdirs();
		// The nanoTime suffix keeps a file left by an earlier run from matching. The .txt file
		// checks that non-pictures are not listed.
		File pic = new File(C, "compose-" + System.nanoTime() + ".png"), txt = new File(C, "compose.txt");
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", pic);
		txt.createNewFile();
		try {
			MessageForm f = compose();
			Phone.press("插入图片");
			pick("c/");
			// Greater than 0 because row 0 is always "..".
			Phone.await(pic.getName(), () -> index((List) Phone.current(), pic.getName()) > 0);
			List l = (List) Phone.current();
			assertEquals("..", l.getString(0));
			assertEquals(-1, index(l, txt.getName()));
			pick(pic.getName());
			Phone.showing(MessageForm.class);
			Phone.await("picture", () -> MessageForm.getMessage(f).getPartKinds().length == 1);
			assertEquals(1, MessageForm.getMessage(f).getPartKinds()[0]);
			// The part holds the file's bytes unchanged.
			assertArrayEquals(Files.readAllBytes(pic.toPath()), (byte[]) MessageForm.getMessage(f).getParts()[0]);
			Phone.await("preview", () -> f.get(4) instanceof ImageItem);
			// Once a picture is in, the insert command is gone.
			assertFalse(commands(f).contains("插入图片"));
			leave();
		} finally {
			// C is in the user's home directory, so the files are removed even when the test
			// fails.
			pic.delete();
			txt.delete();
		}
	}
}
