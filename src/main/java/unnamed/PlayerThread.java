/*
 * Starts playback of the canvas's audio player on its own thread. On success it sets the status
 * text and replaces the Play command with Stop. On failure it shows an error message and a stopped
 * status.
 */
package unnamed;

final class PlayerThread extends Thread {
	private final PlayerCanvas screen;

	PlayerThread(PlayerCanvas canvas) {
		screen = canvas;
	}

	public final void run() {
		try {
			PlayerCanvas.getPlayer(screen).play();
			PlayerCanvas.setStatus(screen, "正在播放");
			screen.removeCommand(PlayerCanvas.getPlayCommand(screen));
			screen.addCommand(PlayerCanvas.getStopCommand(screen));
		} catch (Exception ex) {
			ex.printStackTrace();
			PlayerCanvas.setMessage(screen, "不支持该文件格式,或文件已损坏");
			PlayerCanvas.setStatus(screen, "播放停止");
		}
	}
}
