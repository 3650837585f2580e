package unnamed;

import com.lanriza.IUUMidlet;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * 升级客户端: opens the download page of the client site (the site of the user manual), then quits so
 * that the new version can be installed.
 */
final class PlatformRequestThread extends Thread {
	/**
	 * The screen argument is not kept.
	 */
	PlatformRequestThread(MainMenuScreen screen) {
	}

	public final void run() {
		try {
			IUUMidlet.getInstance().platformRequest("http://wap.sms-client.example/download");
			// The app quits only after the request was handed on. ConnectionNotFoundException
			// leaves it running.
			IUUMidlet.getInstance().quit();
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
		}
	}
}
