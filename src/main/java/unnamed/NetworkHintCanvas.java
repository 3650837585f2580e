/*
 * Full-screen canvas that shows a centred logo over a solid background, with a bold red hint line
 * near the bottom edge.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NetworkHintCanvas extends Canvas {
	private Image logo;


	public NetworkHintCanvas() {
		this.setFullScreenMode(true);
		// paint checks for null, so a failed load only drops the logo.
		this.logo = ImageLoader.load(23);
	}

	protected final void paint(Graphics graphics) {
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		int oldColor = graphics.getColor();
		Font oldFont = graphics.getFont();
		int width = this.getWidth();
		int height = this.getHeight();
		graphics.setClip(0, 0, width, height);
		graphics.setColor(13494271);
		graphics.fillRect(0, 0, width, height);
		if (this.logo != null) {
			graphics.drawImage(this.logo, width / 2, height / 2,
					Graphics.HCENTER | Graphics.VCENTER);
		}
		Font hintFont = Font.getFont(Font.getDefaultFont().getFace(),
				Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		graphics.setColor(255, 0, 0);
		graphics.setFont(hintFont);
		// With the BOTTOM anchor, the text's bottom edge sits one font height plus one pixel above
		// the screen bottom.
		int y = height - hintFont.getHeight() - 1;
		int x;
		// Centres the hint horizontally, clamping to 0 when it is wider than the screen so its
		// start stays visible.
		if ((x = (width - hintFont
				.stringWidth("\u8bf7\u7528CMNET/UNINET\u8fde\u63a5")) / 2) < 0) {
			x = 0;
		}
		graphics.drawString("\u8bf7\u7528CMNET/UNINET\u8fde\u63a5", x, y,
				Graphics.LEFT | Graphics.BOTTOM);
		graphics.setColor(oldColor);
		graphics.setFont(oldFont);
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		graphics.setColor(oldColor);
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}
}
