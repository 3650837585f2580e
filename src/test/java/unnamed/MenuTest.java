package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu's other jobs: J40 invite, J42 service, J43 sound, J45 keypad lock, J46 about, J47 manual. */
public class MenuTest {
	@BeforeClass
	public static void setUp() throws Exception {
		// invitesFriends expects this number as the sender in the SMS file.
		System.setProperty("iuu.msisdn", "13900000104");
		Phone.register("13900000104");
		Phone.showing(RegisterSuccessForm.class);
		Phone.press("确定");
		Phone.showing(MainMenuScreen.class);
	}

	static void pick(String entry) {
		Phone.await(entry, () -> Phone.current() instanceof List && index(entry) >= 0);
		Phone.select(index(entry));
	}

	static int index(String entry) {
		List l = (List) Phone.current();
		for (int i = 0; i < l.size(); i++)
			if (l.getString(i).equals(entry))
				return i;
		return -1;
	}

	@Test
	public void contactsCustomerService() throws Exception {
		Phone.press("联系客服");
		Phone.showing(MessageForm.class);
		Phone.type("正文:", "help me");
		Phone.press("发送");
		// Messages to the service account wait on the server, keyed by recipient number.
		Map<?, ?> waiting = (Map<?, ?>) Phone.field(server.ServerStandIn.class, null, "waiting");
		Phone.await("the message waiting for the service account", () -> waiting.containsKey(8613000000000L));
		Phone.showing(MainMenuScreen.class);
	}

	@Test
	public void invitesFriends() throws Exception {
		// Registers 13900000105 with the server directly, so that contact counts as a user.
		new java.net.URL("http://api.example/phoneusers/SignUp/SubmitPhoneNumber/13900000105/1/x").openStream().close();
		Files.write(Paths.get(System.getProperty("iuu.phonebook")),
				"name=User|mobile=13900000105\nname=Friend|mobile=13900000106\n".getBytes("UTF-8"));
		Phone.press("邀请");
		InviteForm prompt = Phone.showing(InviteForm.class);
		ChoiceGroup dontShow = (ChoiceGroup) prompt.get(2);
		dontShow.setSelectedIndex(0, true);
		// The listener is called by hand so "don't show again" is stored.
		prompt.itemStateChanged(dontShow);
		Phone.press("邀请");
		Phone.showing(InviteAcceptForm.class);
		Phone.press("返回");
		Phone.showing(MainMenuScreen.class);
		Phone.press("邀请"); // the prompt is not shown again
		Phone.showing(InviteAcceptForm.class);
		Phone.press("选择联系人");
		Phone.showing(ConfirmAlert.class); // import the phone book first
		Phone.press("确认");
		List picker = Phone.showing(ContactListScreen2.class);
		Phone.await("contacts", () -> picker.size() == 2);
		// Both are ticked; User is already a user, so only Friend gets a text.
		picker.setSelectedFlags(new boolean[] { true, true });
		Phone.press("确认");
		RegistrationTest.alert("User<13900000105>\n已经是iUU用户.");
		RegistrationTest.alert("恭喜您,您的邀请已成功发送给\nFriend<13900000106>\n");
		// Exactly one SMS line, for Friend only.
		assertEquals("13900000104\t13900000106\t" + Settings.getInviteText() + "\n",
				new String(Files.readAllBytes(Paths.get(Phone.SMS)), "UTF-8"));
		assertTrue(ContactStore.getEntry(ContactStore.findIndexByKey(new PhoneNumber("13900000105"))).isAppUser());
		Phone.press("返回");
		Phone.showing(MainMenuScreen.class);
	}

	@Test
	public void aboutManualAndKeypadLock() throws Exception {
		Vector<String> requests = new Vector<>();
		org.microemu.app.ui.Message.addListener((level, title, text, e) -> requests.add(text));
		Phone.press("关于iUU");
		AboutForm about = Phone.showing(AboutForm.class);
		assertTrue(((StringItem) about.get(2)).getText().contains("(版本号 " + Settings.getVersion() + ")"));
		Phone.press("链接");
		Phone.press("返回");
		Phone.showing(MainMenuScreen.class);
		Phone.press("用户帮助");
		// One request from "链接" and one from "用户帮助".
		Phone.await("platform requests", () -> requests.size() == 2);
		assertTrue(requests.get(0).endsWith(" http://wap.sample.example/agreement"));
		assertTrue(requests.get(1).endsWith(" http://wap.sms-client.example/manual"));

		Phone.press("锁键盘");
		LockScreenCanvas lock = Phone.showing(LockScreenCanvas.class);
		lock.keyPressed('*'); // dark: * alone does not unlock
		assertSame(lock, Phone.current());
		lock.keyPressed(-5); // select lights it up, then * unlocks
		lock.keyPressed('*');
		Phone.showing(MainMenuScreen.class);
	}

	@Test
	public void serviceAndSoundSettings() throws Exception {
		File dir = new File(System.getProperty("user.home"), ".microemulator/filesystem/c");
		dir.mkdirs();
		File tone = new File(dir, "tone-" + System.nanoTime() + ".mid");
		// "MThd" starts a standard MIDI file header.
		Files.write(tone.toPath(), new byte[] { 'M', 'T', 'h', 'd' });
		tone.deleteOnExit();
		Phone.press("设置");
		Phone.press("您的服务选择");
		Phone.showing(ServiceSelectForm.class);
		Phone.press("返回");
		Phone.press("来短信提示音");
		SoundSettingsForm form = Phone.showing(SoundSettingsForm.class);
		ChoiceGroup vibrate = (ChoiceGroup) form.get(0), sound = (ChoiceGroup) form.get(1);
		StringItem name = (StringItem) form.get(2);
		// a pick from the popup list sets the index (MicroEmulator's list does so)
		vibrate.setSelectedIndex(0, true);
		assertFalse(Settings.isVibrateEnabled());
		sound.setSelectedIndex(0, true);
		assertFalse(Settings.isSoundEnabled());
		assertEquals("", name.getText());
		sound.setSelectedIndex(1, true);
		assertEquals("iUUSound.mid", name.getText());
		Phone.press("选择");
		pick("c/");
		pick(tone.getName());
		Phone.showing(SoundSettingsForm.class);
		Phone.await("tone", () -> tone.getName().equals(name.getText()));
		// A chosen tone is stored as a file URL; the standard tone is stored as "".
		assertEquals("file:///c/" + tone.getName(), Settings.getSoundPath());
		Phone.press("标准铃声");
		Phone.await("standard tone", () -> "iUUSound.mid".equals(name.getText()));
		assertEquals("", Settings.getSoundPath());
		Phone.press("返回");
		Phone.showing(SettingsForm.class);
		Phone.press("返回");
		Phone.showing(MainMenuScreen.class);
	}
}
