package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Images are loaded once, when the class first loads, and are shared after that.
 */
public final class IconImages {

	public final static Image icon13;

	public final static Image icon14;

	public final static Image icon15;

	public final static Image icon16;

	public final static Image icon17;

	public final static Image icon20;

	public final static Image icon19;

	public final static Image icon12;

	public final static Image icon22;

	public final static Image icon21;

	public final static Image icon18;

	public final static Image icon10;

	public final static Image markIcon;

	public final static Image markKindIcon;

	public final static Image kindIcon;

	public final static Image readIcon;

	public final static Image unreadIcon;

	public final static Image flaggedIcon;

	public final static Image icon11;

	public final static Image icon0;

	static {
		// The load order is kept as is; images 6 and 3 are still loaded, in sequence, though no
		// field holds them.
		icon13 = ImageLoader.load(13);
		icon14 = ImageLoader.load(14);
		icon15 = ImageLoader.load(15);
		icon16 = ImageLoader.load(16);
		icon17 = ImageLoader.load(17);
		icon20 = ImageLoader.load(20);
		icon19 = ImageLoader.load(19);
		icon12 = ImageLoader.load(12);
		icon22 = ImageLoader.load(22);
		icon21 = ImageLoader.load(21);
		icon18 = ImageLoader.load(18);
		icon10 = ImageLoader.load(10);
		markIcon = ImageLoader.load(4);
		markKindIcon = ImageLoader.load(5);
		kindIcon = ImageLoader.load(7);
		readIcon = ImageLoader.load(2);
		unreadIcon = ImageLoader.load(9);
		flaggedIcon = ImageLoader.load(1);
		// 这两张图片只加载，不保存
		ImageLoader.load(6);
		ImageLoader.load(3);
		icon11 = ImageLoader.load(11);
		icon0 = ImageLoader.load(0);
	}
}
