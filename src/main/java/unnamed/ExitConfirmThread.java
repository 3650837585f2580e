package unnamed;

import com.lanriza.IUUMidlet;

import javax.microedition.lcdui.AlertType;

final class ExitConfirmThread extends Thread {
	ExitConfirmThread(MainMenuScreen screen) {
	}

	public final void run() {
		if (ScreenNavigator.showConfirm("", "确定退出iUU?", AlertType.CONFIRMATION, (byte) 1)) {
			IUUMidlet.getInstance().quit();
		}
	}
}
