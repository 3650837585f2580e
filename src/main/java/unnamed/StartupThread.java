/*
 * Background thread that runs ContactStore.exportContacts; the constructor argument is ignored.
 */
package unnamed;

final class StartupThread extends Thread {
	StartupThread(ContactListScreen2 contactListScreen2) {
	}

	public final void run() {
		ContactStore.exportContacts();
	}
}
