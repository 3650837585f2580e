/*
 * Holds the application's icon images as static fields. Each is loaded once through ImageLoader by
 * an index, in the static initializer, the first time the class is used; other code reads the
 * fields directly.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class IconImages {

	public final static Image contactsIcon;

	public final static Image activityIcon;

	public final static Image newActivityIcon;

	public final static Image inviteIcon;

	public final static Image cardIcon;

	public final static Image backupIcon;

	public final static Image settingsIcon;

	public final static Image helpIcon;

	public final static Image smsIcon;

	public final static Image newSmsIcon;

	public final static Image serviceIcon;

	public final static Image appUserIcon;

	public final static Image markIcon;

	public final static Image markKindIcon;

	public final static Image kindIcon;

	public final static Image readIcon;

	public final static Image unreadIcon;

	public final static Image flaggedIcon;

	public final static Image logoIcon;

	public final static Image placeholderIcon;

	static {
		// Loads run in the order written, not by index, and every field is set exactly once here,
		// as final static fields require.
		contactsIcon = ImageLoader.load(13);
		activityIcon = ImageLoader.load(14);
		newActivityIcon = ImageLoader.load(15);
		inviteIcon = ImageLoader.load(16);
		cardIcon = ImageLoader.load(17);
		backupIcon = ImageLoader.load(20);
		settingsIcon = ImageLoader.load(19);
		helpIcon = ImageLoader.load(12);
		smsIcon = ImageLoader.load(22);
		newSmsIcon = ImageLoader.load(21);
		serviceIcon = ImageLoader.load(18);
		appUserIcon = ImageLoader.load(10);
		markIcon = ImageLoader.load(4);
		markKindIcon = ImageLoader.load(5);
		kindIcon = ImageLoader.load(7);
		readIcon = ImageLoader.load(2);
		unreadIcon = ImageLoader.load(9);
		flaggedIcon = ImageLoader.load(1);
		// 这两张图片只加载，不保存
		ImageLoader.load(6);
		ImageLoader.load(3);
		logoIcon = ImageLoader.load(11);
		// Index 0 is loaded last, after the two images that are not kept.
		placeholderIcon = ImageLoader.load(0);
	}
}
