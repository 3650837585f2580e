/*
 * Sends up to three Contact requests through the shared ConnectionManager and waits on each one.
 * An unanswered request is retried, and the first answer decides success, after which the app
 * navigates to one of two screens.
 */
package unnamed;

import com.lanriza.IUUMidlet;

final class ConnectRetryThread extends Thread {
	private final RegistrationForm session;

	ConnectRetryThread(RegistrationForm session) {
		this.session = session;
	}
	public final void run() {
		Contact request = null;
		boolean connected = false;

		for(int attempts = 3; attempts > 0; --attempts) {
			request = new Contact(false);
			ConnectionManager.getInstance().send(request);
			request.awaitResponse();
			if (!request.isResponded()) {
				continue;
			}

			// A response without a usable number ends the retries as a failure
			connected = request.phoneNumber != null && request.phoneNumber.getValue() != 0L;
			break;
		}

		// Credentials are stored before navigating, so they are already set when the next screen
		// is shown.
		if (connected) {
			ConnectionManager.getInstance().setCredentials(request.phoneNumber, request.password);
		}

		if (!connected) {
			IUUMidlet.getInstance().navigate(8);
		} else {
			IUUMidlet.getInstance().navigate(9);
		}

	}
}
