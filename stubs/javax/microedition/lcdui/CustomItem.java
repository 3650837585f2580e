/*
 * Stand-in for MIDP 2.0 javax.microedition.lcdui.CustomItem, in place of the host's: MicroEmulator 2.0.4's
 * CustomItem never takes focus, so a Form made of them (the main menu's grid, the message rows) could not be
 * chosen in its window. This one is focusable: the select key fires its default command (Item.select), its
 * commands show on the soft keys and in the Menu, keys reach keyPressed, and traverse/traverseOut are called
 * as focus comes and goes. It paints at its preferred content size, one item a row, as the host lays out a Form.
 */
package javax.microedition.lcdui;

public abstract class CustomItem extends Item {
	protected static final int TRAVERSE_HORIZONTAL = 1;
	protected static final int TRAVERSE_VERTICAL = 2;
	protected static final int KEY_PRESS = 4;
	protected static final int KEY_RELEASE = 8;
	protected static final int KEY_REPEAT = 0x10;
	protected static final int POINTER_PRESS = 0x20;
	protected static final int POINTER_RELEASE = 0x40;
	protected static final int POINTER_DRAG = 0x80;
	protected static final int NONE = 0;

	int width;
	int height;

	protected CustomItem(String label) {
		super(label);
	}

	/**
	 * Always 0 here; MIDP maps a key code to its game action and throws IllegalArgumentException
	 * for an invalid one.
	 */
	public int getGameAction(int keyCode) {
		return 0;
	}

	protected final int getInteractionModes() {
		return TRAVERSE_VERTICAL | KEY_PRESS;
	}

	protected abstract int getMinContentHeight();

	protected abstract int getMinContentWidth();

	protected abstract int getPrefContentHeight(int width);

	protected abstract int getPrefContentWidth(int height);

	protected abstract void paint(Graphics g, int w, int h);

	protected void hideNotify() {
	}

	protected void showNotify() {
	}

	protected void sizeChanged(int w, int h) {
	}

	public void setDefaultCommand(Command cmd) {
		if (cmd != null)
			addCommand(cmd);
		super.setDefaultCommand(cmd);
	}

	protected final void invalidate() {
		repaintOwner();
	}

	protected void keyPressed(int keyCode) {
	}

	protected void keyReleased(int keyCode) {
	}

	protected void keyRepeated(int keyCode) {
	}

	protected void pointerPressed(int x, int y) {
	}

	protected void pointerReleased(int x, int y) {
	}

	protected void pointerDragged(int x, int y) {
	}

	protected final void repaint() {
		super.repaint();
	}

	/**
	 * Repaints the whole item; MIDP repaints only the given rectangle.
	 */
	protected final void repaint(int x, int y, int w, int h) {
		super.repaint();
	}

	protected boolean traverse(int dir, int viewportWidth, int viewportHeight, int[] visRect_inout) {
		return false;
	}

	protected void traverseOut() {
	}

	int paint(Graphics g) {
		width = getPrefContentWidth(-1);
		height = getPrefContentHeight(-1);
		paintContent(g);
		g.translate(0, super.getHeight());
		paint(g, width, height);
		return height;
	}

	int getHeight() {
		return super.getHeight() + height;
	}

	boolean isFocusable() {
		return true;
	}

	void setFocus(boolean focus) {
		boolean had = hasFocus();
		super.setFocus(focus);
		StringItem.showCommands(this, focus);
		if (focus && !had)
			traverse(Canvas.DOWN, width, height, new int[] { 0, 0, width, height });
		else if (!focus && had)
			traverseOut();
	}

	int traverse(int gameKeyCode, int top, int bottom, boolean action) {
		// A row in view that has no focus takes it (rows appended after the form showed had none).
		int scroll = StringItem.scroll(gameKeyCode, top, bottom, getHeight());
		return action || scroll != Integer.MAX_VALUE ? scroll : 0;
	}
}
