/*
 * Builds an alert whose commands depend on its type, and lets a caller thread block until the user
 * answers. commandAction turns the pressed command into a result code and notifies the waiting
 * thread. waitForResult waits first for the alert to appear, then until a result arrives or the
 * alert is hidden.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class ConfirmAlert extends Alert implements CommandListener {

	private static final Command yesCommand = new Command("是", Command.OK, 1), noCommand = new Command("否",
			Command.CANCEL, 1);
	private static final Command okCommand = new Command("确认", Command.OK, 1), cancelCommand = new Command("取消",
			Command.CANCEL, 1);
	/**
	 * Holds -1 until a command arrives, then 0 for ok or dismiss, 1 for cancel, 2 for yes, and 3
	 * for no.
	 */
	private int result = -1;

	/**
	 * For a confirmation alert, flag 1 adds ok and cancel, flag 0 adds yes and no, and any other
	 * value adds neither pair.
	 */
	public ConfirmAlert(String title, String content, Image image, AlertType type, int milliSecondTimeout, byte flag) {
		super(title, content, image, type);

		if (type == AlertType.CONFIRMATION) {
			if (flag == 1) {
				this.addCommand(okCommand);
				this.addCommand(cancelCommand);
			} else if (flag == 0) {
				this.addCommand(yesCommand);
				this.addCommand(noCommand);
			}
			this.setTimeout(Alert.FOREVER);
		} else if (type == AlertType.INFO) {
			this.addCommand(okCommand);
			this.setTimeout(Alert.FOREVER);
		} else if (type == AlertType.ERROR) {
			this.setTimeout(Alert.FOREVER);
		} else if (type == AlertType.WARNING) {
			this.setTimeout(Alert.FOREVER);
		}

		this.setCommandListener(this);
	}

	public final int getResult() {
		return this.result;
	}

	public final synchronized void commandAction(Command c, Displayable d) {
		if (c == okCommand || c == Alert.DISMISS_COMMAND)
			result = 0;
		else if (c == noCommand)
			result = 3;
		else if (c == cancelCommand)
			result = 1;
		else if (c == yesCommand)
			result = 2;
		// Wakes the thread blocked in waitForResult.
		notify();
	}

	/**
	 * Polls once a second because nothing notifies when the alert is shown. getResult may still
	 * return -1 if the alert is hidden without a command.
	 */
	public final void waitForResult() {
		synchronized (this) {
			while (!this.isShown())
				try {
					this.wait(1000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			while ((result == -1) && (isShown()))
				try {
					this.wait(1000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		}
	}

}
