package unnamed;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/** J4: the id SMS goes to the modem number from this phone's own number; the server binds it and the app logs in. */
public class SmsRegistrationTest {
	@Test
	public void registersBySms() throws Exception {
		// Set before start so the SMS is sent from this number.
		System.setProperty("iuu.msisdn", "13900000103");
		Phone.start();
		Phone.showing(RegisterForm.class);
		Phone.press("快速自动注册");
		Phone.showing(ConfirmAlert.class);
		Phone.press("是");
		Phone.showing(MainMenuScreen.class);
		Phone.await("login", () -> Phone.state() == 0);
		assertEquals("13900000103", Settings.getPhoneNumber().toString());
		// One line per SMS: sender, receiver, then the contact id in hex, e.g. id 255 gives 0xff.
		assertEquals("13900000103\t10660000\t0x" + Long.toHexString(Settings.getContactId()) + "\n",
				new String(Files.readAllBytes(Paths.get(Phone.SMS)), "UTF-8"));
	}
}
