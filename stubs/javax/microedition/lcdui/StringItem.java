/*
 * Stand-in for MIDP 2.0 javax.microedition.lcdui.StringItem, in place of the host's: MicroEmulator 2.0.4's
 * StringItem never takes focus, and its Item.setDefaultCommand adds no command, so the buttons and links of
 * a Form (submit, add recipient, open voice, call, link) could not be chosen in its window. This one takes
 * focus when it has commands, so the select key fires its default command and its commands show on the soft
 * keys and in the Menu (showCommands, for the other stand-in items too). It draws its text with the host's
 * StringComponent, below its label, framed while it has focus.
 */
package javax.microedition.lcdui;

import java.util.Vector;

import org.microemu.device.ui.CommandUI;

public class StringItem extends Item {
	private static Item shown;
	private static Screen shownOn;
	private static final Vector shownCommands = new Vector();
	StringComponent stringComponent;
	private final int appearanceMode;

	public StringItem(String label, String text) {
		this(label, text, PLAIN);
	}

	public StringItem(String label, String text, int appearanceMode) {
		super(label);
		stringComponent = new StringComponent(text);
		this.appearanceMode = appearanceMode;
	}

	public int getAppearanceMode() {
		return appearanceMode;
	}

	public Font getFont() {
		// Always the default font and setFont is ignored; MIDP returns and draws the font last
		// set.
		return Font.getDefaultFont();
	}

	public void setFont(Font font) {
	}

	/**
	 * Ignored here; MIDP Item keeps the preferred size.
	 */
	public void setPreferredSize(int width, int height) {
	}

	public String getText() {
		return stringComponent.getText();
	}

	public void setText(String text) {
		stringComponent.setText(text);
		repaint();
	}

	public void setDefaultCommand(Command cmd) {
		if (cmd != null)
			addCommand(cmd);
		super.setDefaultCommand(cmd);
	}

	boolean isFocusable() {
		return !commands.isEmpty();
	}

	int getHeight() {
		return super.getHeight() + stringComponent.getHeight();
	}

	int paint(Graphics g) {
		paintContent(g);
		int label = super.getHeight();
		g.translate(0, label);
		stringComponent.paint(g);
		if (hasFocus())
			g.drawRect(0, 0, owner.getWidth() - 1, stringComponent.getHeight() - 1);
		g.translate(0, -label);
		return getHeight();
	}

	int traverse(int gameKeyCode, int top, int bottom, boolean action) {
		return scroll(gameKeyCode, top, bottom, getHeight());
	}

	void setFocus(boolean focus) {
		super.setFocus(focus);
		showCommands(this, focus);
	}

	/**
	 * Lists the focused item's commands among its screen's (soft keys and Menu), as MIDP merges them, and takes
	 * them away when the focus goes; the host fires them to the item's listener.
	 */
	static void showCommands(Item item, boolean focus) {
		if (focus || item == shown) {
			for (int i = 0; i < shownCommands.size(); i++)
				shownOn.ui.removeCommandUI((CommandUI) shownCommands.elementAt(i));
			shownCommands.removeAllElements();
			shown = null;
		}
		if (focus && item.owner != null) {
			shown = item;
			shownOn = item.owner;
			for (int i = 0; i < item.commands.size(); i++) {
				CommandUI command = ((Command) item.commands.elementAt(i)).getItemCommand(item).ui;
				shownOn.ui.addCommandUI(command);
				shownCommands.addElement(command);
			}
		}
	}

	/** Scrolls the form while an item reaches past the view (top above it, bottom below), else lets focus move on. */
	static int scroll(int gameKeyCode, int top, int bottom, int height) {
		if (gameKeyCode == Canvas.UP && top > 0)
			return -top;
		if (gameKeyCode == Canvas.DOWN && height > bottom)
			return height - bottom;
		return Integer.MAX_VALUE;
	}
}
