package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Gives the image with the given id: a blank (transparent) 16x16 image for every id.
 */
public final class ImageLoader {
	/**
	 * The id is ignored. Each call builds a new image of 256 zero pixels, which are transparent
	 * because alpha is on.
	 */
	public static Image load(int id) {
		return Image.createRGBImage(new int[16 * 16], 16, 16, true);
	}
}
