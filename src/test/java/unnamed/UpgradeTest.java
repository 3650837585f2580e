package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;
import org.microemu.app.ui.Message;

import com.lanriza.IUUMidlet;

/** J50: the server reports a newer client version; 升级客户端 opens the download page and quits the app. */
public class UpgradeTest {
	@Test
	public void newerServerVersionOffersUpgradeThatOpensDownloadAndQuits() throws Exception {
		// Set before registering so the server reports a version above the app's.
		System.setProperty("iuu.version", "1.0.1"); // the app is 1.0.0
		Phone.register("13900000041");
		Phone.showing(RegisterSuccessForm.class);
		Phone.press("确定");
		Phone.showing(MainMenuScreen.class);
		Vector<String> urls = new Vector<>();
		// Every message text is collected; the platform request's URL comes at its end.
		Message.addListener((level, title, text, e) -> urls.add(text));
		Phone.press("升级客户端");
		Phone.await("quit", () -> IUUMidlet.isDestroyed);
		// The URL is checked only after the app has quit.
		Phone.await("platform request", () -> !urls.isEmpty());
		assertTrue(urls.get(0), urls.get(0).endsWith(" http://wap.sms-client.example/download"));
	}
}
