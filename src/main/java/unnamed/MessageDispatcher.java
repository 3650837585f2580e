package unnamed;

import java.util.Vector;

/**
 * Matches replies to pending requests by id and sequence; an unmatched push (id 322) is an inbound
 * message, handled one after another on a worker thread so the receiver keeps reading.
 */
public final class MessageDispatcher implements Runnable {
	/**
	 * working is read and written only under the inbound lock, so at most one worker thread runs.
	 */
	private static MessageDispatcher instance = new MessageDispatcher();
	private Vector pending = new Vector();
	private Vector inbound = new Vector();
	private boolean working = false;

	private MessageDispatcher() {
	}

	public static MessageDispatcher getInstance() {
		return instance;
	}

	public final void addPending(BlockingRequest request) {
		synchronized (pending) {
			pending.addElement(request);
		}
	}

	/**
	 * Forgets every pending request and wakes its waiters; their replies will not come.
	 */
	public static void clearPending() {
		// Static, acting on the singleton's list. Every waiter is released before the list is
		// cleared.
		Vector pending = instance.pending;
		synchronized (pending) {
			for (int i = 0; i < pending.size(); i++) {
				((BlockingRequest) pending.elementAt(i)).release();
			}
			pending.removeAllElements();
		}
	}

	public final void dispatch(Packet packet) {
		BlockingRequest request = null;
		synchronized (pending) {
			for (int i = 0; i < pending.size(); i++) {
				BlockingRequest candidate = (BlockingRequest) pending.elementAt(i);
				// Both id and sequence must match. The first match is removed, so a duplicate
				// reply finds nothing and is dropped unless its id is 322.
				if (candidate.getId() == packet.getId() && candidate.getFlags() == packet.getFlags()) {
					request = candidate;
					pending.removeElementAt(i);
					break;
				}
			}
		}
		if (request != null) {
			try {
				request.setData(packet.getPayload());
				request.parseResponse();
				request.deliverResult();
				request.markResponded();
			} catch (Throwable e) {
				e.printStackTrace();
				request.release();
			}
		} else if (packet.getId() == 322) {
			synchronized (inbound) {
				inbound.addElement(packet);
				// A worker starts only when none is running; the running one drains everything
				// queued.
				if (!working) {
					working = true;
					new Thread(this).start();
				}
			}
		}
	}

	public final void run() {
		while (true) {
			Packet packet;
			synchronized (inbound) {
				if (inbound.size() == 0) {
					// working is cleared under the same lock as the empty check. A packet added
					// after this starts a new worker, so none is left in the queue.
					working = false;
					return;
				}
				packet = (Packet) inbound.elementAt(0);
				inbound.removeElementAt(0);
			}
			InboundMessageTask task = new InboundMessageTask();
			((Message) task).flags = packet.getFlags(); // the ack echoes it; the task has its own flags field
			try {
				task.setData(packet.getPayload());
				task.deserializeInput();
				task.processMessage();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			// The task is sent back even when processing threw.
			ConnectionManager.sendDirect(task);
		}
	}
}
