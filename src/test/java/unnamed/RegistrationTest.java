package unnamed;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.lanriza.IUUMidlet;

/** J2, J3 free registration (and numbers the form refuses), J6 refresh own number, J41 PC login password. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RegistrationTest {
	static final String NUMBER = "请输入手机号码:", PASSWORD = "请设置您的iUU电脑端登录密码";

	static void alert(String text) {
		// Passes only when the current screen is an Alert whose text equals text exactly.
		Phone.await(text, () -> Phone.current() instanceof Alert && text.equals(((Alert) Phone.current()).getString()));
	}

	/** From the choice of method to the main menu, logged in with the new number. */
	static void freeRegister(String number) {
		Phone.showing(RegisterForm.class);
		Phone.press("免费注册");
		Phone.type(NUMBER, number);
		Phone.press("提交手机号码");
		Phone.showing(RegistrationForm.class);
		Phone.type("请输入短信中的验证码:", "1234");
		Phone.press("提交验证码");
		Phone.showing(RegisterSuccessForm.class);
		Phone.press("确定");
		Phone.showing(MainMenuScreen.class);
		Phone.await("login", () -> Phone.state() == 0);
		assertEquals(number, Settings.getPhoneNumber().toString());
		Phone.await("title", () -> IUUMidlet.getMainMenu().getTitle().equals("iUU-已连接"));
	}

	/**
	 * Tests run in name order and build on each other: b refreshes the number a registered, c
	 * starts on the main menu b reached, and d starts from the settings screen c left.
	 */
	@Test
	public void a_freeRegistrationRefusesOtherNumbersThenLogsInWithTheNewOne() throws Exception {
		Phone.start();
		Phone.showing(RegisterForm.class); // both methods offered: the choice screen
		Phone.press("免费注册");
		// not +86 (the form's check), and +86 but too long (the sign-up refuses it)
		for (String bad : new String[] { "+12125550100", "+8612345678901234" }) {
			Phone.type(NUMBER, bad);
			Phone.press("提交手机号码");
			alert("请输入11位的中国手机号码");
			Phone.showing(RegisterForm2.class);
		}
		// Neither refused number was stored: the phone number is still 0.
		assertEquals(0, Settings.getPhoneNumber().getValue());
		Phone.press("返回上一步");
		freeRegister("13900000101");
	}

	@Test
	public void b_refreshOwnNumberRegistersAgain() {
		Phone.press("设置");
		Phone.press("本机号码刷新");
		Phone.showing(ConfirmAlert.class);
		// The question names the number test a registered.
		assertEquals("您是否确认13900000101不是您当前号码?", ((Alert) Phone.current()).getString());
		Phone.press("确认");
		freeRegister("13900000102");
	}

	@Test
	public void c_pcPasswordChangedAndRefusedForAWrongOldOne() {
		Phone.showing(MainMenuScreen.class);
		Phone.press("设置");
		Phone.press("电脑登录密码");
		Phone.type(PASSWORD, "abc");
		Phone.press("保存");
		alert("密码长度必须大于等于4小于等于20个字符!");
		Phone.type(PASSWORD, "abcd");
		Phone.press("保存");
		alert("电脑登录密码设置成功!");
		assertEquals("abcd", Settings.getPcPassword());
		// The server still holds abcd, so the next save sends wxyz as the old password and must be
		// refused, leaving wxyz stored.
		Settings.setPcPassword("wxyz"); // the stored old password is not the server's
		Phone.type(PASSWORD, "efgh");
		Phone.press("保存");
		alert("原密码错误,电脑登录密码设置失败!");
		assertEquals("wxyz", Settings.getPcPassword());
	}

	/**
	 * A sign-up server that is slow, then answers without Content-Length (read to the end) and without the
	 * ids it is asked for: the submit leaves the screen free meanwhile, and the missing id is a network failure.
	 */
	@Test
	public void d_slowSignUpServerAndRepliesWithoutLengthOrIds() throws Exception {
		AtomicBoolean held = new AtomicBoolean();
		// Port 0 takes any free port; bound to loopback only.
		ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			while (true)
				try (Socket s = proxy.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
					int length = 0;
					// Reads the headers up to the blank line; "content-length:" is 15 characters,
					// so the number starts at index 15.
					for (String h; !(h = in.readLine()).isEmpty();)
						if (h.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(h.substring(15).trim());
					// Reads the whole body so the request is consumed before the reply.
					for (int i = 0; i < length; i++) in.read();
					while (held.get()) Thread.sleep(50);
					// No Content-Length and Connection: close, so the client must read to the end
					// of the stream; the body has no ids.
					s.getOutputStream().write(("HTTP/1.1 200 OK\r\nConnection: close\r\n\r\n"
							+ "{\"AvailableApproaches\":[\"SpToClientSms\",\"ClientToModemSms\"],\"Code\":0}").getBytes("UTF-8"));
				} catch (Exception e) {
					// accept throws once the proxy is closed, which ends this thread.
					return;
				}
		}).start();
		// Kept to restore in finally.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "" + proxy.getLocalPort());
		try {
			Phone.press("返回");
			Phone.press("本机号码刷新");
			Phone.showing(ConfirmAlert.class);
			Phone.press("确认");
			Phone.showing(RegisterForm.class); // the approaches came
			Phone.press("免费注册");
			RegisterForm2 form = Phone.showing(RegisterForm2.class);
			Phone.type(NUMBER, "13900000103");
			Settings.setDeviceId(null); // a phone that never signed up: the ids are asked for
			Settings.setInstallationId(null);
			// Held before submitting, so the server is still silent while the submit runs.
			held.set(true);
			Item button = form.get(1);
			// Fires the button's default command off the test thread, as the select key would.
			Thread submit = new Thread(() -> form.commandAction((Command) Phone.field(Item.class, button, "defaultCommand"), button));
			submit.start();
			submit.join(3000);
			// The submit must return within 3 s while the server is still held.
			assertFalse("the screen waits for the server", submit.isAlive());
			held.set(false);
			alert("网络原因,请重试");
		} finally {
			// Released here too, so the server thread does not sleep on after a failed assertion.
			held.set(false);
			System.setProperty("http.proxyPort", port);
			proxy.close();
		}
	}
}
