/*
 * Writer thread that sends queued packets to an output stream one at a time. enqueue appends a
 * packet and wakes the thread. run takes the head, writes and flushes its bytes, and removes it
 * only after the write succeeds. A stop call or a write error ends the loop and leaves stopped
 * true, after which enqueue returns false.
 */
package unnamed;

import java.io.OutputStream;
import java.util.Vector;

public final class SendThread extends Thread {

	private OutputStream out;
	private boolean stopped = false;
	private Vector queue = new Vector();

	public SendThread(OutputStream out) {
		this.stopped = false;
		this.out = out;
		// The constructor starts the thread, so a new instance is already running.
		this.start();
	}

	public final synchronized boolean enqueue(Packet packet) {
		if (stopped) {
			return false;
		}
		queue.addElement(packet);
		this.notify();
		return true;
	}

	public final synchronized void stop(boolean force) {
		stopped = true;
		this.notify();
	}

	public final void run() {
		while (true) {
			synchronized (this) {
				while (!stopped && queue.size() == 0) {
					try {
						// The 5-second timeout rechecks the loop conditions even when no notify
						// arrives.
						wait(5000L);
					} catch (InterruptedException e) {
					}
				}
			}
			if (stopped) {
				System.out.println(" it is stoped");

				break;
			}
			try {
				byte[] data;
				System.out.println("reay send data");
				if (queue.size() != 0) {
					data = ((Packet) queue.elementAt(0)).toBytes();
					out.write(data);
					out.flush();
					queue.removeElementAt(0);
				}
			} catch (Exception e) {
				System.out.println("send data exception");
				e.printStackTrace();
				break;

			}
		}
		stopped = true;
	}
}
