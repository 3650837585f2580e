package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.RecordControl;

/**
 * Records from the microphone (capture://audio, as AMR) until Stop, then goes back on its own. Without a
 * microphone it says so and Back leaves with no data; awaitFinished then throws, so the caller
 * leaves the message unchanged.
 */
public final class VoiceRecorderCanvas extends Canvas implements CommandListener {
	private static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private final Command recordCommand = new Command("录音", Command.ITEM, 1);
	private final Command stopCommand = new Command("停止", Command.ITEM, 1);
	private final Command backCommand = new Command("返回", Command.BACK, 1);
	private Player player;
	private RecordControl control;
	private ByteArrayOutputStream out;
	private byte[] data;
	private String status;
	private boolean done;

	public VoiceRecorderCanvas() {
		try {
			// Any failure here leaves control null, which the check below treats the same as
			// having no microphone.
			player = Manager.createPlayer("capture://audio?encoding=amr");
			player.realize();
			control = (RecordControl) player.getControl("RecordControl");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (control == null) {
			// The player is released at once because it can never record.
			close();
			status = "您的手机不允许JAVA程序使用麦克风";
		} else {
			status = "按\"录音\"开始";
			addCommand(recordCommand);
		}
		addCommand(backCommand);
		setCommandListener(this);
	}

	protected final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setFont(font);
		g.setColor(0xff8000);
		g.drawString("录音", getWidth() / 2, 2, Graphics.HCENTER | Graphics.TOP);
		g.setColor(0xf0f0f0);
		g.drawString(status, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.BASELINE);
	}

	public final void commandAction(Command c, Displayable d) {
		try {
			if (c == recordCommand) {
				// A new stream for each recording, so nothing from an earlier attempt is kept.
				out = new ByteArrayOutputStream();
				control.setRecordStream(out);
				control.startRecord();
				player.start();
				removeCommand(recordCommand);
				addCommand(stopCommand);
				status = "正在录音...";
				repaint();
			} else if (c == stopCommand) {
				control.stopRecord();
				// commit completes the recording into out; only after it is the byte array read.
				control.commit();
				data = out.toByteArray();
				finish();
			} else if (c == backCommand) {
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
			close();
			removeCommand(recordCommand);
			removeCommand(stopCommand);
			status = "录音失败";
			repaint();
		}
	}

	private void close() {
		if (player != null) {
			player.close();
		}
	}

	private void finish() {
		close();
		ScreenNavigator.goBack();
		// done is set only after the screen is left, under the monitor that awaitFinished waits
		// on.
		synchronized (this) {
			done = true;
			notifyAll();
		}
	}

	/** Blocks until the canvas is left; throws when nothing was recorded. */
	public final synchronized void awaitFinished() throws IOException {
		// The loop ignores wakeups before done and interrupts. Calling this on the thread that
		// delivers commandAction would block finish forever.
		while (!done) {
			try {
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Back without recording, or a recording of zero bytes, counts as nothing recorded.
		if (data == null || data.length == 0) {
			throw new IOException("no recording");
		}
	}

	public final byte[] getRecordedData() {
		return data;
	}
}
