package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The application's art is missing: every id gives a blank (transparent) 16x16 image.
 */
public final class ImageLoader {
	public static Image load(int id) {
		return Image.createRGBImage(new int[16 * 16], 16, 16, true);
	}
}
