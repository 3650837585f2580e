/*
 * Stand-in for MicroEmulator 2.0.4's org.microemu.device.impl.ui.CommandManager (the soft keys and the Menu), in
 * place of the host's: its Menu showed the screen again before it read the picked entry, and showing a screen
 * fills the Menu again, so a pick with the mouse (not on the host's event thread) could run the Menu's first
 * entry. This one reads the pick first. A screen's commands, in priority order, go on the soft keys, each key
 * first taking a command of the types it prefers; when they do not all fit, the first key opens the Menu of
 * the rest.
 */
package org.microemu.device.impl.ui;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;
import org.microemu.device.ui.CommandUI;

public class CommandManager {
	public static final Command CMD_MENU = new Command("Menu", Command.EXIT, 0);
	private static final Command BACK = new Command("Back", Command.BACK, 0);
	private static final Command SELECT = new Command("Select", Command.OK, 0);
	private static CommandManager instance;
	private final List menu = new List("Menu", List.IMPLICIT);
	private Vector menuCommands = new Vector();
	private Displayable previous;

	private CommandManager() {
		menu.addCommand(BACK);
		menu.addCommand(SELECT);
		menu.setCommandListener(new CommandListener() {
			public void commandAction(Command c, Displayable d) {
				// The pick is read before the setCurrent below, because showing a screen refills
				// the Menu.
				Command picked = c == BACK ? null : (Command) menuCommands.elementAt(menu.getSelectedIndex());
				display().setCurrent(previous);
				if (picked != null)
					display().commandAction(picked, previous);
			}
		});
	}

	public static synchronized CommandManager getInstance() {
		if (instance == null)
			instance = new CommandManager();
		return instance;
	}

	private static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Opens the Menu over the current screen. */
	public void commandAction(Command command) {
		previous = display().getCurrent();
		display().setCurrent(menu);
	}

	public void updateCommands(Vector commands) {
		Vector keys = new Vector();
		Vector buttons = DeviceFactory.getDevice().getSoftButtons();
		for (int i = 0; i < buttons.size(); i++) {
			SoftButton button = (SoftButton) buttons.elementAt(i);
			if (button.getType() == SoftButton.TYPE_COMMAND) {
				button.setCommand(null);
				keys.addElement(button);
			}
		}
		if (commands == null)
			return;
		Vector rest = new Vector();
		for (int i = 0; i < commands.size(); i++)
			rest.addElement(((CommandUI) commands.elementAt(i)).getCommand());
		boolean needsMenu = rest.size() > keys.size();
		if (needsMenu)
			rest.insertElementAt(CMD_MENU, 0);
		for (int pass = 0; pass < 2; pass++)
			for (int i = 0; i < rest.size(); i++) {
				Command command = (Command) rest.elementAt(i);
				for (int k = 0; k < keys.size(); k++) {
					SoftButton key = (SoftButton) keys.elementAt(k);
					if (key.getCommand() == null && (pass == 1 || key.preferredCommandType(command))) {
						key.setCommand(command);
						rest.removeElementAt(i--);
						break;
					}
				}
			}
		if (needsMenu) {
			menu.deleteAll();
			for (int i = 0; i < rest.size(); i++)
				menu.append(((Command) rest.elementAt(i)).getLabel(), null);
			menuCommands = rest;
		}
	}
}
