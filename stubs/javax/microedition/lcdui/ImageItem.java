/*
 * Stand-in for MIDP 2.0 javax.microedition.lcdui.ImageItem, in place of the host's: MicroEmulator 2.0.4's
 * ImageItem never takes focus, so the commands of a picture in a message (save as, delete) could not be chosen
 * in its window. This one takes focus when it has commands, like the StringItem stand-in beside it. It draws
 * its image below its label, at the left, centre or right as its layout says.
 */
package javax.microedition.lcdui;

public class ImageItem extends Item {
	public static final int LAYOUT_DEFAULT = 0;
	public static final int LAYOUT_LEFT = 1;
	public static final int LAYOUT_RIGHT = 2;
	public static final int LAYOUT_CENTER = 3;
	public static final int LAYOUT_NEWLINE_BEFORE = 0x100;
	public static final int LAYOUT_NEWLINE_AFTER = 0x200;

	private Image img;
	private String altText;
	private final int appearanceMode;

	public ImageItem(String label, Image img, int layout, String altText) {
		this(label, img, layout, altText, PLAIN);
	}

	public ImageItem(String label, Image img, int layout, String altText, int appearanceMode) {
		super(label);
		this.img = img;
		this.altText = altText;
		// No check here; MIDP throws IllegalArgumentException for a mode other than PLAIN,
		// HYPERLINK or BUTTON.
		this.appearanceMode = appearanceMode;
		setLayout(layout);
	}

	public String getAltText() {
		return altText;
	}

	public void setAltText(String text) {
		altText = text;
	}

	public int getAppearanceMode() {
		return appearanceMode;
	}

	public Image getImage() {
		return img;
	}

	public void setImage(Image img) {
		this.img = img;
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
		return super.getHeight() + (img == null ? 0 : img.getHeight());
	}

	int paint(Graphics g) {
		paintContent(g);
		if (img != null) {
			int label = super.getHeight(), align = getLayout() & LAYOUT_CENTER;
			int width = owner == null ? img.getWidth() : owner.getWidth();
			int x = align == LAYOUT_RIGHT ? width : align == LAYOUT_CENTER ? width / 2 : 0;
			int anchor = align == LAYOUT_RIGHT ? Graphics.RIGHT : align == LAYOUT_CENTER ? Graphics.HCENTER : Graphics.LEFT;
			g.translate(0, label);
			g.drawImage(img, x, 0, anchor | Graphics.TOP);
			g.translate(0, -label);
		}
		return getHeight();
	}

	int traverse(int gameKeyCode, int top, int bottom, boolean action) {
		return StringItem.scroll(gameKeyCode, top, bottom, getHeight());
	}

	void setFocus(boolean focus) {
		super.setFocus(focus);
		StringItem.showCommands(this, focus);
	}
}
