/*
 * Rebuilds a folder list screen on its own thread. Under the screen's shared lock it clears the
 * entries, appends one label per folder code, and then clears the pending-reload flag.
 */
package unnamed;

import javax.microedition.lcdui.List;

final class FolderListLoader extends Thread {
    private final FolderListScreen list;

    FolderListLoader(FolderListScreen list) {
        this.list = list;
    }

    public final void run() {
        synchronized (FolderListScreen.getLock()) {
            this.list.deleteAll();
            for (int i = 0; i < FolderListScreen.getFolderCodes().length; i++) {
                byte code = FolderListScreen.getFolderCodes()[i];
                // Only folder code 0 shows unread and total counts, so 2 unread of 7 gives
                // name(2/7); every other folder shows name(total).
                if (code == 0) {
                    int unread = MessageStore.countUnread(code);
                    int total = MessageStore.countMessages(code);
                    String label = new StringBuffer().append(FolderListScreen.getFolderNames()[i]).append("(").append(unread).append("/").append(total).append(")").toString();
                    this.list.append(label, null);
                } else {
                    int total = MessageStore.countMessages(code);
                    String label = new StringBuffer().append(FolderListScreen.getFolderNames()[i]).append("(").append(total).append(")").toString();
                    this.list.append(label, null);
                }
            }
            // Cleared while still holding the lock, so a finished rebuild counts as the requested
            // reload.
            FolderListScreen.reloadPending = false;
        }
    }
}
