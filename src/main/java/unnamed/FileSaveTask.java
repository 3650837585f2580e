package unnamed;

import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;

/**
 * Saves the message's voice or picture part to a file: the user picks a folder and a name, the
 * bytes are written through FileConnection.
 */
final class FileSaveTask extends Thread {
	/**
	 * The picture's kind byte indexes this table directly, so only picture kinds 0 to 5 fit. Kinds
	 * 16, 18 and 20 are voice and never reach it.
	 */
	private static final String[] IMAGE_EXTENSIONS = { "jpg", "png", "gif", "bmp", "tiff", "jpg" };
	private final MessageForm owner;
	private final Command command;

	FileSaveTask(MessageForm owner, Command command) {
		this.owner = owner;
		this.command = command;
	}

	public final void run() {
		MessageData message = MessageForm.getMessage(owner);
		boolean voice = command == MessageForm.getSaveVoiceCommand();
		int pos = voice ? message.findVoiceIndex() : message.findImageIndex();
		// -1 means the message has no part of the wanted kind, so there is nothing to save.
		if (pos == -1) {
			return;
		}
		byte kind = message.getPartKinds()[pos];
		byte[] data = (byte[]) message.getParts()[pos];
		String ext = kind == 16 ? "amr" : kind == 18 ? "wav" : kind == 20 ? "wma"
				: IMAGE_EXTENSIONS[kind];
		String dir = System.getProperty(voice ? "fileconn.dir.recordings" : "fileconn.dir.photos");
		// chooseFile gets "" when the platform names no default folder. A null result ends the
		// task without writing.
		if ((dir = ScreenNavigator.chooseFile(dir == null ? "" : dir)) == null) {
			return;
		}
		// The default name is "iUU", seconds since the epoch and the extension, e.g.
		// "iUU1700000000.jpg".
		String name = ScreenNavigator.showTextInput("文件名:", "iUU" + (System.currentTimeMillis() / 1000) + "." + ext, 0);
		if (name == null || name.trim().length() == 0) {
			return;
		}
		try {
			FileConnection file = (FileConnection) Connector.open(dir + name.trim(), Connector.READ_WRITE);
			// An existing file is emptied first, so a shorter write leaves none of its old bytes
			// behind.
			if (file.exists()) {
				file.truncate(0);
			} else {
				file.create();
			}
			OutputStream out = file.openOutputStream();
			out.write(data);
			out.close();
			file.close();
			ScreenNavigator.showAlert("", "保存成功", AlertType.INFO, 2000);
		} catch (Exception e) {
			e.printStackTrace();
			ScreenNavigator.showAlert("", "保存失败", AlertType.ERROR, 2000);
		}
	}
}
