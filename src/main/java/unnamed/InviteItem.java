/*
 * Draws one row of a message list as a custom form item: a read-state icon at the left with an
 * optional second icon under it, a title and a subtitle on two lines, and a time or date at the
 * top right. The constructor formats the timestamp once and picks icons from the flag bits;
 * markRead later updates the flags and repaints. Focus changes toggle a highlight, and a pointer
 * press inside the row fires the stored default command through the stored listener. Items order
 * themselves in compareTo by a class-wide sort mode set through setSortMode.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ItemCommandListener;

public final class InviteItem extends CustomItem
		implements
			OrderedKey {
	private CodeMessage account;
	private String title, subtitle;
	private Date time;
	private byte flags;
	private String timeText;
	private Image leftIcon, rightIcon;
	private boolean highlighted;
	private boolean plainTitle = true;
	/**
	 * Shared by all instances: 0 sorts by time then title, 1 by title then time, and any other
	 * value by flag bits then time.
	 */
	private static byte sortMode;
	private static final Font font = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Row height is the larger of twice (font height + 1) and twice the mark icon height + 1. For
	 * example, a 14-pixel font and a 12-pixel icon give max(30, 25) = 30, and each half holds one
	 * text line.
	 */
	private static int itemHeight = ((font.getHeight() + 1) << 1) > ((IconImages.markIcon
			.getHeight() << 1) + 1)
			? ((font.getHeight() + 1) << 1)
			: ((IconImages.markIcon.getHeight() << 1) + 1);
	private Command defaultCommand;
	private ItemCommandListener itemListener;
	private byte iconFlags;

	public InviteItem(CodeMessage account, String title, String subtitle,
			Date time, byte flags, byte iconFlags) {
		super(null);
		this.account = account;
		// Bit 2 of iconFlags replaces the given title with a fixed label.
		if ((iconFlags & 2) != 0) {
			this.title = "好友邀请";
		} else {
			this.title = title;
		}
		this.subtitle = subtitle;
		this.time = time;
		Calendar calendar = Calendar.getInstance();
		Calendar now = Calendar.getInstance();
		calendar.setTime(time);
		now.setTime(new Date());
		StringBuffer buffer = new StringBuffer();
		int value;
		// items from today show the time of day, older ones the date
		if (calendar.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)
				&& calendar.get(Calendar.MONTH) == now.get(Calendar.MONTH)
				&& calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
			// Hour, minute and second are each zero-padded to two digits, e.g. 9:05:07 becomes
			// "09:05:07".
			if ((value = calendar.get(Calendar.HOUR_OF_DAY)) < 10) {
				buffer.append(0);
			}
			buffer.append(value);
			buffer.append(":");
			if ((value = calendar.get(Calendar.MINUTE)) < 10) {
				buffer.append(0);
			}
			buffer.append(value);
			buffer.append(":");
			if ((value = calendar.get(Calendar.SECOND)) < 10) {
				buffer.append(0);
			}
			buffer.append(value);
		} else {
			// Older items show year-month-day. Calendar.MONTH is zero-based, hence the + 1, so
			// month index 2 with day 5 prints as -03-05.
			buffer.append(calendar.get(Calendar.YEAR));
			buffer.append("-");
			if ((value = calendar.get(Calendar.MONTH) + 1) < 10) {
				buffer.append(0);
			}
			buffer.append(value);
			buffer.append("-");
			if ((value = calendar.get(Calendar.DAY_OF_MONTH)) < 10) {
				buffer.append(0);
			}
			buffer.append(value);
		}
		this.timeText = buffer.toString();
		this.flags = flags;
		this.iconFlags = iconFlags;
		// Must come after flags and iconFlags are set, because applyIcons reads both.
		this.applyIcons(this.flags);
	}

	protected final int getMinContentHeight() {
		return itemHeight;
	}

	protected final int getMinContentWidth() {
		// Both width methods take the width of ScreenNavigator.previousScreen(), so the row spans
		// that screen.
		return ScreenNavigator.previousScreen().getWidth();
	}

	protected final int getPrefContentHeight(int width) {
		return itemHeight;
	}

	protected final int getPrefContentWidth(int height) {
		return ScreenNavigator.previousScreen().getWidth();
	}

	/**
	 * Clip, colour and font are saved first and restored at the end, so later drawing on the same
	 * Graphics is unaffected. Any exception is swallowed, and that also skips the restore.
	 */
	protected final void paint(Graphics graphics, int w, int h) {
		try {
			int clipX = graphics.getClipX();
			int clipY = graphics.getClipY();
			int clipWidth = graphics.getClipWidth();
			int clipHeight = graphics.getClipHeight();
			int oldColor = graphics.getColor();
			Font oldFont = graphics.getFont();
			int width = ScreenNavigator.previousScreen().getWidth();
			graphics.setClip(0, 0, width, itemHeight);
			String platform = Settings.getDeviceModel();
			String platformLower = platform.toLowerCase();
			int iconWidth;
			// The highlight fill is drawn when the row is focused, and always on device models
			// whose name contains a fixed string.
			if ((this.highlighted)
					|| (platformLower.indexOf("sonyericsson") != -1)) {
				graphics.setColor(Settings.highlightColor);
				graphics.fillRect(0, 0, width, itemHeight);
			}
			if (this.leftIcon != null) {
				graphics.setClip(0, 0, this.leftIcon.getWidth(),
						this.leftIcon.getHeight());
				graphics.drawImage(this.leftIcon, 0, 0, Graphics.LEFT
						| Graphics.TOP);
			}
			if (this.rightIcon != null) {
				// The second icon sits directly below the first, starting at the first icon's
				// height.
				iconWidth = this.leftIcon.getHeight();
				graphics.setClip(0, iconWidth, this.rightIcon.getWidth(),
						this.rightIcon.getHeight());
				graphics.drawImage(this.rightIcon, 0, iconWidth, Graphics.LEFT
						| Graphics.TOP);
			}
			// applyIcons always sets leftIcon, so it is non-null here, and the text starts just
			// past its width.
			iconWidth = this.leftIcon.getWidth();
			// The time column is the text width plus 8 pixels; the title clip ends where that
			// column begins.
			int timeWidth = font.stringWidth(this.timeText) + 8;
			graphics.setClip(iconWidth + 1, 0, width - timeWidth - iconWidth,
					itemHeight / 2);
			if (this.highlighted) {
				graphics.setColor(Settings.highlightTextColor);
			} else {
				graphics.setColor(Settings.textColor);
			}
			int style = font.getStyle();
			// plainTitle is false for unread items, whose title is drawn bold.
			if (!this.plainTitle) {
				style |= Font.STYLE_BOLD;
			}
			graphics.setFont(Font.getFont(font.getFace(), style, font
					.getSize()));
			graphics.drawString(this.title, iconWidth + 2, (itemHeight / 2) - 2,
					Graphics.LEFT | Graphics.BOTTOM);
			graphics.setFont(font);
			// The subtitle uses the plain font in the lower half and runs to the right edge,
			// because the time occupies only the top half.
			graphics.setClip(iconWidth + 1, (itemHeight / 2), width - iconWidth,
					itemHeight / 2);
			graphics.drawString(this.subtitle, iconWidth + 2, itemHeight - 2,
					Graphics.LEFT | Graphics.BOTTOM);
			graphics.setClip(width - timeWidth, 0, timeWidth, itemHeight / 2);
			graphics.drawString(this.timeText, width - timeWidth,
					(itemHeight / 2) - 2, Graphics.LEFT | Graphics.BOTTOM);
			graphics.setColor(oldColor);
			graphics.setFont(oldFont);
			graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		} catch (Exception e) {
		}
	}

	public final CodeMessage getAccount() {
		return this.account;
	}

	/**
	 * Any traversal just highlights the row; returning false tells the form this item has no
	 * internal traversal.
	 */
	protected final boolean traverse(int dir, int viewportWidth,
			int viewportHeight, int[] visRect) {
		this.highlighted = true;
		this.repaint();
		return false;
	}

	protected final void traverseOut() {
		this.highlighted = false;
		this.repaint();
	}

	/**
	 * diff is the other time minus this one, so a positive diff means this item is earlier and
	 * sorts first, giving oldest-to-newest order. A null argument sorts after any item.
	 */
	public final int compareTo(Object other) {
		if (other == null) {
			return -1;
		} else {
			InviteItem item = (InviteItem) other;
			long diff = item.time.getTime() - this.time.getTime();
			if (sortMode == 0) {
				if (diff > 0L) {
					return -1;
				} else if (diff < 0L) {
					return 1;
				} else {
					return StringUtil
							.compareLocalized(this.title, item.title);
				}
			} else if (sortMode == 1) {
				int result;
				if ((result = StringUtil.compareLocalized(this.title,
						item.title)) != 0) {
					return result;
				} else if (diff > 0L) {
					return -1;
				} else {
					return diff < 0L ? 1 : 0;
				}
			} else {
				int result;
				// Items without bit 32 come first (0 - 32 < 0), then items with bit 64 (the
				// difference is negated), then earlier times. For example, flags 32 against 0
				// gives 32, so this item sorts later.
				if ((result = (this.flags & 32) - (item.flags & 32)) != 0) {
					return result;
				} else if ((result = (this.flags & 64)
						- (item.flags & 64)) != 0) {
					return -result;
				} else {
					return diff > 0L
							? -1
							: (diff < 0L ? 1 : 0);
				}
			}
		}
	}

	/**
	 * rightIcon is only ever assigned here, never cleared, so with neither bit 0x20 nor iconFlags
	 * bit 1 it keeps its earlier value, which is null after construction.
	 */
	private void applyIcons(byte state) {
		if (((state & 0x20) != 0)
				&& (this.iconFlags & 1) != 0) {
			this.rightIcon = IconImages.markKindIcon;
		} else if ((state & 0x20) != 0) {
			this.rightIcon = IconImages.markIcon;
		} else if ((this.iconFlags & 1) != 0) {
			this.rightIcon = IconImages.kindIcon;
		}
		// Bit 0x40 shows the flagged icon and skips the read check, so a flagged unread item keeps
		// plainTitle true.
		if ((state & 0x40) == 0) {
			// Bit 4 means read; without it the unread icon is shown and the title is drawn bold.
			if ((state & 4) != 0) {
				this.leftIcon = IconImages.readIcon;
			} else {
				this.leftIcon = IconImages.unreadIcon;
				this.plainTitle = false;
			}
		} else {
			this.leftIcon = IconImages.flaggedIcon;
		}
	}

	public final boolean isRead() {
		if ((this.flags & 4) != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Drops the bold title and reruns applyIcons; a flagged item keeps its flagged icon because
	 * bit 0x40 is still set.
	 */
	public final void markRead() {
		this.flags |= 4;
		this.plainTitle = true;
		this.applyIcons(this.flags);
		this.repaint();
	}

	/**
	 * Affects compareTo of every instance at once.
	 */
	public static void setSortMode(byte mode) {
		sortMode = mode;
	}

	protected final void pointerPressed(int x, int y) {
		// The bounds are strict, so a press on the row's left or top edge is ignored.
		if (this.defaultCommand != null) {
			if (this.itemListener != null) {
				// A press inside the row fires the default command.
				if (x > 0 && x < getMinContentWidth() && y > 0 && y < itemHeight) {
					this.itemListener.commandAction(defaultCommand, this);
				}
			}
		}
	}

	/**
	 * Kept so pointerPressed can pass it to the listener.
	 */
	public final void setDefaultCommand(Command command) {
		super.setDefaultCommand(command);
		this.defaultCommand = command;
	}

	public final void setItemCommandListener(ItemCommandListener listener) {
		super.setItemCommandListener(listener);
		this.itemListener = listener;
	}
}
