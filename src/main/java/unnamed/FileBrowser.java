package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * File chooser over FileConnection. Paths start with "/"; "/" lists the roots (RootListThread),
 * any other path the folder's entries (FileListThread). Picking a file, or "this folder" when
 * showCurrent is set, gives a file:// URL; Back gives null.
 */
public final class FileBrowser extends List implements CommandListener {
	private static final String PARENT = "..";
	private static final Command backCommand = new Command("返回", Command.BACK, 1);
	private static final Command currentCommand = new Command("选择此文件夹", Command.OK, 1);
	private String path;
	private String entryToSelect;
	private String[] extensions;
	private boolean showCurrent;
	private String url;
	private boolean done;

	public FileBrowser(String dir, String name, String[] extensions) {
		super("", List.IMPLICIT);
		this.path = dir;
		this.entryToSelect = name;
		this.extensions = extensions;
		addCommand(backCommand);
		setCommandListener(this);
	}

	public final void setShowCurrent(boolean showCurrent) {
		this.showCurrent = showCurrent;
		if (showCurrent) {
			addCommand(currentCommand);
		}
	}

	/** Starts the first listing, once setShowCurrent has been applied, and blocks until a choice. */
	public final void waitForSelection() {
		list();
		synchronized (this) {
			while (!done) {
				try {
					wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public final String getSelectedUrl() {
		return url;
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == backCommand) {
			finish(null);
		} else if (c == currentCommand) {
			if (!path.equals("/")) {
				finish("file://" + path);
			}
		} else if (c == List.SELECT_COMMAND && getSelectedIndex() != -1) {
			String entry = getString(getSelectedIndex());
			if (path.equals("/")) {
				path = entry.startsWith("/") ? entry : "/" + entry;
				list();
			} else if (entry.equals(PARENT)) {
				// Up one level; the folder left is selected again in the parent's listing.
				String folder = path.substring(0, path.length() - 1);
				int slash = folder.lastIndexOf('/');
				entryToSelect = folder.substring(slash + 1) + "/";
				path = folder.substring(0, slash + 1);
				list();
			} else if (entry.endsWith("/")) {
				path += entry;
				list();
			} else {
				finish("file://" + path + entry);
			}
		}
	}

	private void list() {
		if (path.length() == 0 || path.equals("/")) {
			new RootListThread(this).start();
		} else {
			new FileListThread(this).start();
		}
	}

	private void finish(String url) {
		synchronized (this) {
			this.url = url;
			done = true;
			notifyAll();
		}
	}

	static String getPath(FileBrowser b) {
		return b.path;
	}

	static void setPath(FileBrowser b, String path) {
		b.path = path;
	}

	static String getParentEntry(FileBrowser b) {
		return PARENT;
	}

	static boolean isShowCurrent(FileBrowser b) {
		return b.showCurrent;
	}

	static String[] getExtensions(FileBrowser b) {
		return b.extensions;
	}

	static String getEntryToSelect(FileBrowser b) {
		return b.entryToSelect;
	}

	static void setEntryToSelect(FileBrowser b, String entry) {
		b.entryToSelect = entry;
	}

	static void updateTitle(FileBrowser b) {
		b.setTitle(b.path);
	}
}
