/*
 * Builds the main menu as a form of nine icon items sized for three columns, each firing its own
 * default item command, plus a set of screen commands in the menu. Both commandAction overloads
 * either push a fresh screen through ScreenNavigator, open the manual through platformRequest, or
 * start a helper thread for upgrade, connect and exit. refreshItems and refreshTicker swap icons
 * and rewrite the title and ticker from the unread count, a stored config flag and the connection
 * manager's state. addUpgradeCommand, removeConnectCommands and addConnectCommands let other code
 * change which screen commands are shown.
 */
package unnamed;

import com.lanriza.IUUMidlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.Ticker;

public final class MainMenuScreen extends Form implements CommandListener, ItemCommandListener {
	private ScrollingLabelItem smsItem;
	private ScrollingLabelItem contactsItem;
	private ScrollingLabelItem cardItem;
	private ScrollingLabelItem settingsItem;
	private ScrollingLabelItem helpItem;
	private ScrollingLabelItem contactActivityItem;
	private ScrollingLabelItem inviteItem;
	private ScrollingLabelItem serviceItem;
	private ScrollingLabelItem backupItem;
	private Ticker ticker;
	/**
	 * Static, so once any constructor sets it to 12 it stays 12 for later instances; the starting
	 * value 4 is kept only while every model seen contains "nokia".
	 */
	private static int columnSpacing = 4;
	private static final Command iuuSmsCommand = new Command("iUU短信", Command.ITEM, 1);
	private static final Command contactsCommand = new Command("联系人", Command.ITEM, 1);
	private static final Command myCardCommand = new Command("我的名片", Command.ITEM, 1);
	private static final Command settingsCommand = new Command("设置", Command.ITEM, 1);
	private static final Command userHelpItemCommand = new Command("用户帮助", Command.ITEM, 1);
	private static final Command contactActivityCommand = new Command("联系人动态", Command.ITEM, 1);
	private static final Command inviteCommand = new Command("邀请", Command.ITEM, 1);
	private static final Command serviceCommand = new Command("联系客服", Command.ITEM, 1);
	private static final Command backupCommand = new Command("备份与恢复", Command.ITEM, 1);
	private static final Command newSmsMenuCommand = new Command("新建短信", Command.SCREEN, 3);
	private static final Command upgradeCommand = new Command("升级客户端", Command.SCREEN, 1);
	private static final Command connectCommand = new Command("连接网络", Command.SCREEN, 2);
	private static final Command connectHelpCommand = new Command("连接帮助", Command.SCREEN, 4);
	private static final Command aboutCommand = new Command("关于iUU", Command.SCREEN, 7);
	private static final Command userHelpMenuCommand = new Command("用户帮助", Command.SCREEN, 6);
	private static final Command keypadCommand = new Command("锁键盘", Command.SCREEN, 8);
	private static final Command exitCommand = new Command("退出", Command.SCREEN, 9);
	private static final Command contactServiceCommand = new Command("联系客服", Command.SCREEN, 4);
	private static final Command logCommand = new Command("log", Command.SCREEN, 1);
	private static final Command externalCommand = new Command("外部", Command.SCREEN, 2);
	private static final Command internalCommand = new Command("内部", Command.SCREEN, 2);

	public MainMenuScreen() {
		super("iUU");
		int screenWidth = super.getWidth();
		super.getHeight();
		String phoneModel = Settings.getDeviceModel();
		String phoneModelLower = phoneModel.toLowerCase();
		// The match ignores case because the model string is lowercased first; any model without
		// "nokia" gets the wider spacing.
		int markIndex = phoneModelLower.indexOf("nokia");
		if (markIndex == -1) {
			columnSpacing = 12;
		}

		int columns = 3;
		// Cell size per icon: on a 240-pixel-wide screen with spacing 4, (240 - 12) / 3 = 76 wide
		// and 80 high; with spacing 12, (240 - 36) / 3 = 68 wide and 72 high.
		int imageAreaWidth = (screenWidth - columnSpacing * columns) / columns;
		int imageAreaHeight = imageAreaWidth + 4;
		this.contactsItem = new ScrollingLabelItem(IconImages.contactsIcon, "联系人", imageAreaWidth, imageAreaHeight);
		this.smsItem = new ScrollingLabelItem(IconImages.smsIcon, "iUU短信", imageAreaWidth, imageAreaHeight);
		this.cardItem = new ScrollingLabelItem(IconImages.cardIcon, "我的名片", imageAreaWidth, imageAreaHeight);
		this.settingsItem = new ScrollingLabelItem(IconImages.settingsIcon, "设置", imageAreaWidth, imageAreaHeight);
		this.helpItem = new ScrollingLabelItem(IconImages.helpIcon, "用户帮助", imageAreaWidth, imageAreaHeight);
		this.contactActivityItem = new ScrollingLabelItem(IconImages.activityIcon, "联系人动态", imageAreaWidth, imageAreaHeight);
		this.inviteItem = new ScrollingLabelItem(IconImages.inviteIcon, "邀请", imageAreaWidth, imageAreaHeight);
		this.serviceItem = new ScrollingLabelItem(IconImages.serviceIcon, "联系客服", imageAreaWidth, imageAreaHeight);
		this.backupItem = new ScrollingLabelItem(IconImages.backupIcon, "备份与恢复", imageAreaWidth, imageAreaHeight);
		this.smsItem.setDefaultCommand(iuuSmsCommand);
		this.smsItem.setItemCommandListener(this);
		this.contactsItem.setDefaultCommand(contactsCommand);
		this.contactsItem.setItemCommandListener(this);
		this.cardItem.setDefaultCommand(myCardCommand);
		this.cardItem.setItemCommandListener(this);
		this.settingsItem.setDefaultCommand(settingsCommand);
		this.settingsItem.setItemCommandListener(this);
		this.helpItem.setDefaultCommand(userHelpItemCommand);
		this.helpItem.setItemCommandListener(this);
		this.contactActivityItem.setDefaultCommand(contactActivityCommand);
		this.contactActivityItem.setItemCommandListener(this);
		this.inviteItem.setDefaultCommand(inviteCommand);
		this.inviteItem.setItemCommandListener(this);
		this.serviceItem.setDefaultCommand(serviceCommand);
		this.serviceItem.setItemCommandListener(this);
		this.backupItem.setDefaultCommand(backupCommand);
		this.backupItem.setItemCommandListener(this);
		// The order of these append calls, not the order the items were created in, sets the order
		// shown on the form.
		super.append(this.smsItem);
		super.append(this.contactsItem);
		super.append(this.inviteItem);
		super.append(this.cardItem);
		super.append(this.contactActivityItem);
		super.append(this.backupItem);
		super.append(this.serviceItem);
		super.append(this.helpItem);
		super.append(this.settingsItem);
		// The connect-help and upgrade commands are not added here; other code adds them through
		// addConnectCommands and addUpgradeCommand.
		this.addCommand(connectCommand);
		this.addCommand(newSmsMenuCommand);
		this.addCommand(aboutCommand);
		this.addCommand(userHelpMenuCommand);
		this.addCommand(keypadCommand);
		this.addCommand(exitCommand);
		this.addCommand(contactServiceCommand);
		super.setCommandListener(this);
		// Called last so the icons, title and ticker reflect the current state as soon as the
		// screen is built.
		this.refreshItems();
	}
	public final void refreshItems() {
		// Folder code 0 is the one FolderListScreen shows unread counts for; any nonzero count
		// switches to the new-message icon.
		int unreadCount = MessageStore.countUnread((byte)0);
		if (unreadCount != 0) {
			this.smsItem.setImage(IconImages.newSmsIcon);
		} else {
			this.smsItem.setImage(IconImages.smsIcon);
		}

		// Only the exact string "y" selects the new-activity icon; readConfig must return non-null
		// here, or equals throws.
		String hasNewActivity = ConfigStore.readConfig("hasnewactivity");
		if (hasNewActivity.equals("y")) {
			this.contactActivityItem.setImage(IconImages.newActivityIcon);
		} else {
			this.contactActivityItem.setImage(IconImages.activityIcon);
		}

		this.refreshTicker();
	}
	/**
	 * Handles the icon items' default commands; each branch builds a new screen object and pushes
	 * it, so selecting an item again creates a new instance.
	 */
	public final void commandAction(Command c, Item item) {
		if (c == iuuSmsCommand) {
			FolderListScreen list = new FolderListScreen();
			ScreenNavigator.pushScreen(list);
		} else if (c == contactsCommand) {
			ContactListScreen2 list = new ContactListScreen2(3);
			ScreenNavigator.pushScreen(list);
		} else if (c == inviteCommand) {
			// The stored dismissed flag decides which form opens: when it is set the accept form
			// opens, otherwise the invite form opens.
			if (Settings.isInviteDismissed()) {
				InviteAcceptForm form = new InviteAcceptForm();
				ScreenNavigator.pushScreen(form);
			} else {
				InviteForm form = new InviteForm(false);
				ScreenNavigator.pushScreen(form);
			}
		} else if (c == myCardCommand) {
			CardForm form = new CardForm(false);
			ScreenNavigator.pushScreen(form);
		} else if (c == serviceCommand) {
			// With no own contact stored nothing happens; otherwise a draft is addressed to that
			// contact's owner number and opened in the editor.
			StreamIO contact = Settings.getOwnContact();
			if (contact != null) {
				MessageData message = MessageData.newDraft();
				message.setAddresses(new PhoneNumber[]{contact.getOwner()});
				MessageForm form = new MessageForm("新建短信", new CodeMessage(-1, ""), message, (byte)2, true);
				ScreenNavigator.pushScreen(form);
			}
		} else if (c == backupCommand) {
			BackupForm form = new BackupForm();
			ScreenNavigator.pushScreen(form);
		} else if (c == contactActivityCommand) {
			ContactListScreen list = new ContactListScreen();
			ScreenNavigator.pushScreen(list);
		} else if (c == userHelpItemCommand) {
			// Opening the manual is handed to the platform; if no handler exists, the exception is
			// printed and the menu stays as it is.
			try {
				IUUMidlet.getInstance().platformRequest("http://wap.sms-client.example/manual");
			} catch (ConnectionNotFoundException e) {
				e.printStackTrace();
			}
		} else if (c == settingsCommand) {
			SettingsForm form = new SettingsForm();
			ScreenNavigator.pushScreen(form);
		}

	}
	/**
	 * Handles the menu commands; connecting, upgrading and exit confirmation run on new threads,
	 * so this callback returns as soon as they are started.
	 */
	public final void commandAction(Command c, Displayable d) {
		if (c == newSmsMenuCommand) {
			MessageData m = MessageData.newDraft();
			MessageForm f = new MessageForm("新建短信", new CodeMessage(-1, ""), m, (byte)2, true);
			ScreenNavigator.pushScreen(f);
		} else if (c != logCommand && c != externalCommand && c != internalCommand) {
			if (c == contactServiceCommand) {
				StreamIO contact = Settings.getOwnContact();
				if (contact != null) {
					MessageData message = MessageData.newDraft();
					message.setAddresses(new PhoneNumber[]{contact.getOwner()});
					MessageForm form = new MessageForm("新建短信", new CodeMessage(-1, ""), message, (byte)2, true);
					ScreenNavigator.pushScreen(form);
				}
			} else if (c == upgradeCommand) {
				(new PlatformRequestThread(this)).start();
			} else if (c == connectCommand) {
				(new ReleaseThread(this)).start();
			} else if (c == connectHelpCommand) {
				HelpForm form = new HelpForm();
				ScreenNavigator.pushScreen(form);
			} else if (c == aboutCommand) {
				AboutForm form = new AboutForm();
				ScreenNavigator.pushScreen(form);
			} else if (c == userHelpMenuCommand) {
				try {
					IUUMidlet.getInstance().platformRequest("http://wap.sms-client.example/manual");
				} catch (ConnectionNotFoundException e) {
					e.printStackTrace();
				}
			} else if (c == keypadCommand) {
				LockScreenCanvas canvas = new LockScreenCanvas();
				ScreenNavigator.pushScreen(canvas);
			} else if (c == exitCommand) {
				(new ExitConfirmThread(this)).start();
			}

		}
	}
	/**
	 * Maps the connection state to title and ticker: -5 and -4 keep a message ticker; -2 and -1
	 * show a connecting ticker unless the stored registration status is "8"; any other state drops
	 * the ticker.
	 */
	public final void refreshTicker() {
		// Created lazily; the branches that set it to null make a later call build a new one.
		if (this.ticker == null) {
			this.ticker = new Ticker("");
		}

		ConnectionManager connectionManager = ConnectionManager.getInstance();
		short userStatus = connectionManager.getState();
		System.out.println("refresh ticker and userstatus=" + userStatus);
		String title;
		if (userStatus == -5) {
			this.ticker.setString("网络暂时不通!");
			title = "iUU-已断开";
		} else if (userStatus == -4) {
			this.ticker.setString("您还未注册,需要注册后才能正常使用iUU");
			title = "iUU-未注册";
		} else if (userStatus != -2 && userStatus != -1) {
			// With the reference set to null, setTicker below removes the ticker from the form.
			this.ticker = null;
			title = "iUU-已连接";
		} else {
			this.ticker.setString("正在连接网络,请稍候!");
			title = "iUU-连接中";
			String registrationStatus = Settings.getRegistrationStatus();
			// Registration status "8" overrides the connecting state with its own title and no
			// ticker.
			if (registrationStatus != null && registrationStatus.equals("8")) {
				this.ticker = null;
				title = "iUU-注册中";
			}
		}

		int unreadCount = MessageStore.countUnread((byte)0);
		// The new-message suffix is appended after whichever state title was chosen above.
		if (unreadCount > 0) {
			title = title + "[新短信]";
		}

		super.setTitle(title);
		super.setTicker(this.ticker);
	}
	public final void addUpgradeCommand() {
		// In MIDP, adding a command that is already present has no effect, so repeated calls leave
		// one copy.
		this.addCommand(upgradeCommand);
	}
	public final void removeConnectCommands() {
		// Removes both connection commands together; addConnectCommands restores the same pair.
		this.removeCommand(connectHelpCommand);
		this.removeCommand(connectCommand);
	}
	public final void addConnectCommands() {
		this.addCommand(connectHelpCommand);
		this.addCommand(connectCommand);
	}
}
