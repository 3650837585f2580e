/*
 * Shows the registration choice screen: a logo, buttons for free and quick automatic registration,
 * and a link explaining each. Every action is both a form command and an item default command, and
 * the two commandAction methods dispatch them the same way, by identity against the static Command
 * instances. Back opens a warning alert whose confirm and cancel commands return to this form's
 * listener. Confirming abandons registration, and cancelling redisplays the form.
 */
package unnamed;

import com.lanriza.IUUMidlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;

/**
 * 注册选择表单
 * 
 */
public final class RegisterForm extends Form implements CommandListener, ItemCommandListener {

	/**
	 * Both commandAction methods compare commands by reference, so the items and the form must
	 * share these instances; the last argument orders them in the menu.
	 */
	private final static Command registerCommand = new Command("免费注册", Command.ITEM, 1);

	private final static Command quickRegisterCommand = new Command("快速自动注册", Command.ITEM, 2);

	private final static Command whatIsFreeCommand = new Command("什么是免费注册?", Command.ITEM, 3);

	private final static Command whatIsQuickCommand = new Command("什么是快速自动注册?", Command.ITEM, 4);

	private final static Command backCommand = new Command("返回", Command.BACK, 1);

	/**
	 * Added only to the back-warning alert, never to the form itself.
	 */
	private final static Command confirmCommand = new Command("确认", Command.OK, 1);

	private final static Command cancelCommand = new Command("取消", Command.CANCEL, 1);

	private StringItem freeRegisterItem;

	private StringItem whatIsFreeItem;

	private StringItem quickRegisterItem;

	private StringItem whatIsQuickItem;

	private ImageItem logoImage = new ImageItem(null, IconImages.logoIcon,
			ImageItem.LAYOUT_CENTER | ImageItem.LAYOUT_NEWLINE_AFTER, null);

	public RegisterForm() {
		super("注册");
		Font font;
		freeRegisterItem = new StringItem(null, "免费注册", StringItem.BUTTON);

		// One small font with the default face and style is shared by all four items, and the
		// padding below measures text in it.
		font = Font.getFont(Font.getDefaultFont().getFace(), Font.getDefaultFont().getStyle(), Font.SIZE_SMALL);
		freeRegisterItem.setDefaultCommand(registerCommand);
		freeRegisterItem.setItemCommandListener(this);
		freeRegisterItem.setLayout(Item.LAYOUT_CENTER | Item.LAYOUT_NEWLINE_AFTER);
		freeRegisterItem.setFont(font);

		whatIsFreeItem = new StringItem(null, "什么是免费注册?", StringItem.HYPERLINK);
		whatIsFreeItem.setDefaultCommand(whatIsFreeCommand);
		whatIsFreeItem.setItemCommandListener(this);
		whatIsFreeItem.setFont(font);

		quickRegisterItem = new StringItem(null, "快速自动注册", StringItem.BUTTON);
		quickRegisterItem.setDefaultCommand(quickRegisterCommand);
		quickRegisterItem.setItemCommandListener(this);
		quickRegisterItem.setLayout(Item.LAYOUT_CENTER | Item.LAYOUT_NEWLINE_AFTER);
		quickRegisterItem.setFont(font);

		whatIsQuickItem = new StringItem(null, "什么是快速自动注册?", StringItem.HYPERLINK);
		whatIsQuickItem.setDefaultCommand(whatIsQuickCommand);
		whatIsQuickItem.setItemCommandListener(this);
		whatIsQuickItem.setFont(font);

		// The width is that of the wider of the two button labels, and it is the target for
		// padding.
		int width = freeRegisterItem.getFont().stringWidth(freeRegisterItem.getText());

		int width1;
		if ((width1 = quickRegisterItem.getFont().stringWidth(quickRegisterItem.getText())) > width) {

			width = width1;
		}

		// Only the free button is padded, on both sides, so its text grows toward the width of the
		// quick button's label; when it is already the wider one, the padding is empty.
		String prefix = buildPadding(freeRegisterItem, width);
		freeRegisterItem.setText(prefix + "免费注册" + prefix);

		// These calls replace the layouts set above and drop the NEWLINE_AFTER bits.
		freeRegisterItem.setLayout(Item.LAYOUT_CENTER);
		whatIsFreeItem.setLayout(Item.LAYOUT_RIGHT);
		whatIsQuickItem.setLayout(Item.LAYOUT_RIGHT);
		quickRegisterItem.setLayout(Item.LAYOUT_CENTER);

		this.append(logoImage);
		this.append(freeRegisterItem);
		this.append(whatIsFreeItem);
		this.append(quickRegisterItem);
		this.append(whatIsQuickItem);

		this.addCommand(registerCommand);
		this.addCommand(quickRegisterCommand);
		this.addCommand(whatIsFreeCommand);
		this.addCommand(whatIsQuickCommand);
		this.addCommand(backCommand);
		this.setCommandListener(this);
	}

	private static String buildPadding(StringItem strItem, int width) {
		// Spaces per side are half the width gap divided by a space's width, rounded down: target
		// 60, text 48 and space 4 give (12 / 2) / 4 = 1 space. A gap of zero or less yields an
		// empty string.
		int charWidth = strItem.getFont().charWidth(' ');

		int textWidth = strItem.getFont().stringWidth(strItem.getText());
		int diff = (width - textWidth) / 2;
		int m = diff / charWidth; // 填充的空格个数
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < m; ++i) {
			sb.append(' ');
		}

		return sb.toString();
	}

	public final void commandAction(final Command c, final Displayable d) {

		// Confirm means the user gives up registering: the state shows unregistered, as when the SMS
		// registration is refused. The app navigates to state 1 and pushes the resulting screen.
		if (c == confirmCommand) {
			ConnectionManager.getInstance().setState((short) -4);
			ConnectionManager.shutdown();
			IUUMidlet.getInstance().navigate(1);
			ScreenNavigator.pushScreen(IUUMidlet.getMainMenu());
		} else if (c == cancelCommand) {
			// Cancel on the warning alert puts this form back on the display.
			Display.getDisplay(IUUMidlet.getInstance()).setCurrent(this);
		} else if (c == registerCommand) {
			IUUMidlet.getInstance().navigate(5);
		} else if (c == quickRegisterCommand) {
			IUUMidlet.getInstance().navigate(4);
		} else if (c == whatIsFreeCommand) {
			// Help alerts close after 5000 ms.
			ScreenNavigator.showAlert("提示",
					"用户自填本机号码,几秒钟后会收到验证码和网站链接,点击此链接可查看注册是否成功,或者将收到的验证码填入iUU软件也可以进行注册。本过程对用户免费。", AlertType.INFO, 5000);
		} else if (c == whatIsQuickCommand) {
			ScreenNavigator
					.showAlert("提示",
							"iUU软件从本手机发送一条普通短信到指定号码来验证手机号，本过程无需用户干预，由程序自动完成。如果用户拥有免费短信套餐，本过程无需花费任何费用，否则需要向手机号所属运营商缴纳0.1元短信费。",
							AlertType.INFO, 5000);
		} else if (c == backCommand) {
			// The alert never times out, so it stays until the user picks confirm or cancel. Its
			// listener is this form, which routes the choice to the branches above.
			Alert alert = new Alert("警告", "放弃注册可能造成iUU部分高级功能无法使用!\n\n是否放弃注册?", null, AlertType.CONFIRMATION);
			alert.addCommand(confirmCommand);
			alert.addCommand(cancelCommand);
			alert.setCommandListener(this);
			alert.setTimeout(Alert.FOREVER);
			ScreenNavigator.showLater(alert, this);
		}
	}

	/**
	 * Receives the item default commands. Its branches mirror the Displayable version above, so
	 * any change must be made in both.
	 */
	public final void commandAction(final Command c, final Item item) {

		if (c == confirmCommand) {
			ConnectionManager.getInstance().setState((short) -4);
			ConnectionManager.shutdown();
			IUUMidlet.getInstance().navigate(1);
			ScreenNavigator.pushScreen(IUUMidlet.getMainMenu());
		} else if (c == cancelCommand) {
			Display.getDisplay(IUUMidlet.getInstance()).setCurrent(this);
		} else if (c == registerCommand) {
			IUUMidlet.getInstance().navigate(5);
		} else if (c == quickRegisterCommand) {
			IUUMidlet.getInstance().navigate(4);
		} else if (c == whatIsFreeCommand) {
			ScreenNavigator.showAlert("提示",
					"用户自填本机号码,几秒钟后会收到验证码和网站链接,点击此链接可查看注册是否成功,或者将收到的验证码填入iUU软件也可以进行注册。本过程对用户免费。", AlertType.INFO, 5000);
		} else if (c == whatIsQuickCommand) {
			ScreenNavigator
					.showAlert("提示",
							"iUU软件从本手机发送一条普通短信到指定号码来验证手机号，本过程无需用户干预，由程序自动完成。如果用户拥有免费短信套餐，本过程无需花费任何费用，否则需要向手机号所属运营商缴纳0.1元短信费。",
							AlertType.INFO, 5000);
		} else if (c == backCommand) {
			Alert alert = new Alert("警告", "放弃注册可能造成iUU部分高级功能无法使用!\n\n是否放弃注册?", null, AlertType.CONFIRMATION);
			alert.addCommand(confirmCommand);
			alert.addCommand(cancelCommand);
			alert.setCommandListener(this);
			alert.setTimeout(Alert.FOREVER);
			ScreenNavigator.showLater(alert, this);
		}

	}
}
