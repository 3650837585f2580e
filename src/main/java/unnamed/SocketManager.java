package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * The one socket to the server, at system property iuu.server ("host:port", default
 * localhost:7070). Reading runs on PacketReceiver, writing on SendThread.
 */
public final class SocketManager {
	private static SocketManager instance = new SocketManager();
	private SocketConnection connection;
	private PacketReceiver receiver;
	private SendThread sendThread;

	private SocketManager() {
	}

	public static SocketManager getInstance() {
		return instance;
	}

	public final synchronized void connect() throws IOException {
		String address = System.getProperty("iuu.server");
		if (address == null) {
			address = "localhost:7070";
		}
		// Holding the monitor shared with disconnect keeps a connect and a disconnect from
		// interleaving their field updates.
		disconnect(false); // a new connection replaces the old one, which is closed
		connection = (SocketConnection) Connector.open("socket://" + address);
		receiver = new PacketReceiver(connection.openDataInputStream());
		sendThread = new SendThread(connection.openOutputStream());
	}

	public final boolean send(Packet packet) {
		// Read once into a local because disconnect, which this method does not synchronize with,
		// may null the field between the check and the call.
		SendThread thread = sendThread;
		return thread != null && thread.enqueue(packet);
	}

	public final boolean isConnected() {
		SendThread thread = sendThread;
		return thread != null && thread.isAlive();
	}

	/**
	 * Stops the receiver first, without notice, so its end does not schedule another reconnect.
	 */
	public final synchronized void disconnect(boolean force) {
		if (receiver != null) {
			receiver.stop(false);
		}
		if (sendThread != null) {
			sendThread.stop(force);
		}
		if (connection != null) {
			try {
				connection.close();
			} catch (IOException e) {
			}
		}
		// Cleared even when close failed, so isConnected and send report no connection from here
		// on.
		receiver = null;
		sendThread = null;
		connection = null;
	}

	/**
	 * Dotted IPv4 of this end of the socket, or null while there is none.
	 */
	public final String getLocalAddress() {
		SocketConnection current = connection;
		if (current == null) {
			return null;
		}
		try {
			// MicroEmulator answers as InetAddress.toString(): "host/1.2.3.4".
			String address = current.getLocalAddress();
			// Without a '/', indexOf gives -1 and the whole string is returned.
			return address.substring(address.indexOf('/') + 1);
		} catch (IOException e) {
			return null;
		}
	}
}
