package unnamed;

/**
 * 连接网络: logs in at once when the socket is down, instead of waiting for the reconnect timer.
 */
final class ReleaseThread extends Thread {
	ReleaseThread(MainMenuScreen screen) {
	}

	public final void run() {
		if (!SocketManager.getInstance().isConnected()) {
			ConnectionManager manager = ConnectionManager.getInstance();
			// The pending reconnect is cancelled before logging in, so only this login runs.
			manager.cancelReconnect();
			manager.doLogin();
		}
	}
}
