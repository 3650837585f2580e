package unnamed;

/**
 * Started once after the first heartbeat: sends the phone's contact list to the server.
 */
final class ExpiryCheckThread extends Thread {
	private final ConnectionManager owner;

	ExpiryCheckThread(ConnectionManager owner) {
		this.owner = owner;
	}

	public final void run() {
		ContactBackupPacket packet = ConnectionManager.buildContactList(owner);
		if (packet != null) {
			owner.send(packet);
		}
	}
}
