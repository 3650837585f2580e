package unnamed;

import com.lanriza.IUUMidlet;

/**
 * Vibrates once for a new message.
 */
final class VibrateThread extends Thread {
	VibrateThread(ConnectionManager owner) {
	}

	public final void run() {
		// Display.vibrate takes milliseconds, so this is one second.
		IUUMidlet.display.vibrate(1000);
	}
}
