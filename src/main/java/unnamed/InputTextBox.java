package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Text input screen; waitForInput blocks until OK (result is the text) or Cancel (result null).
 */
public final class InputTextBox extends TextBox implements CommandListener {
	private static final Command okCommand = new Command("确定", Command.OK, 1);
	private static final Command cancelCommand = new Command("取消", Command.CANCEL, 1);
	private String result;
	private boolean done;

	/**
	 * The box can hold at least 256 characters, or the whole initial text if that is longer.
	 */
	public InputTextBox(String title, String text, int maxSize) {
		// maxSize is ignored: callers pass 0, which TextBox rejects.
		super(title, text, Math.max(256, text.length()), TextField.ANY);
		addCommand(okCommand);
		addCommand(cancelCommand);
		setCommandListener(this);
	}

	public final synchronized void commandAction(Command c, Displayable d) {
		// Every command other than OK counts as cancel and leaves null. result is set before done,
		// so a woken waiter sees the final value.
		result = c == okCommand ? getString() : null;
		done = true;
		notifyAll();
	}

	/**
	 * This blocks until a command arrives, so it must not run on the thread that delivers
	 * commandAction. An interrupt is only logged and the wait goes on. done is never reset, so one
	 * box serves one input.
	 */
	public final synchronized void waitForInput() {
		while (!done) {
			try {
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public final String getResult() {
		return result;
	}
}
