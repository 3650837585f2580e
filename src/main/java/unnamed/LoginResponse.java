package unnamed;

import com.lanriza.IUUMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Type 1, the login: int64 number, String password. Reply: short status (0 ok, else refused) and
 * uint32 latest client version. The status sets the connection state; ClientConfigMessage follows
 * either way.
 */
public final class LoginResponse extends BlockingRequest {
	/**
	 * Static, so the keep-alive is scheduled only once per run of the app, however many logins
	 * succeed.
	 */
	private static boolean keepAliveStarted = false;
	private PhoneNumber number;
	private String password;
	private short status;
	private VersionNumber latestVersion;

	public LoginResponse(PhoneNumber number, String password) {
		this.number = number;
		this.password = password;
	}

	public final short getType() {
		return 1;
	}

	public final byte[] encodeRequest() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StreamIO.writePhoneNumber(out, number);
		StreamIO.writeString(out, password);
		return out.toByteArray();
	}

	public final void setData(byte[] data) {
		payload = data;
	}

	public final void parseResponse() {
		ByteArrayInputStream in = new ByteArrayInputStream(payload);
		status = StreamIO.readShort(in);
		latestVersion = StreamIO.readVersionNumber(in);
	}

	public final void deliverResult() {
		ConnectionManager manager = ConnectionManager.getInstance();
		MainMenuScreen screen = IUUMidlet.getMainMenu();
		// 0 marks the connection logged in and -1 refused. Settings.getSession treats any state of
		// 0 or more as logged in.
		manager.setState(status == 0 ? (short) 0 : (short) -1);
		if (status == 0) {
			// On success the reconnect timer is stopped, the heartbeat started and the queued
			// outbox sent.
			manager.cancelReconnect();
			manager.startHeartbeat();
			if (!keepAliveStarted) {
				keepAliveStarted = true;
				manager.scheduleKeepAlive();
			}
			manager.sendOutbox();
			screen.removeConnectCommands();
			// Both versions are compared as unsigned 32-bit numbers. Settings.getVersion packs
			// "2.1.0" as 0x02010000.
			if ((latestVersion.getValue() & 0xFFFFFFFFL) > (Settings.getVersion().getValue() & 0xFFFFFFFFL)) {
				screen.addUpgradeCommand();
			}
		}
		screen.refreshTicker();
		// This is sent whether or not the login succeeded.
		manager.send(new ClientConfigMessage());
	}
}
