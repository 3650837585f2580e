/*
 * Builds a help screen with a bold large caption, a spacer, medium-size text on setting up the
 * network access point, and a hyperlink whose address depends on the device model. Back pops the
 * screen through ScreenNavigator. Activating the link passes the link's text to platformRequest.
 */
package unnamed;

import com.lanriza.IUUMidlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

public final class HelpForm extends Form implements CommandListener, ItemCommandListener {
	private static final Command backCommand = new Command("返回", Command.BACK, 1);
	private static final Command linkCommand = new Command("链接", Command.OK, 1);

	private StringItem linkItem;

	public HelpForm() {
		super("连接帮助");

		StringItem helpCaption = new StringItem(null, "连接帮助");
		Font capFont = helpCaption.getFont();
		helpCaption.setFont(Font
				.getFont(capFont.getFace(), capFont.getStyle() | Font.STYLE_BOLD, Font.SIZE_LARGE));
		helpCaption.setLayout(Item.LAYOUT_CENTER
				| Item.LAYOUT_NEWLINE_AFTER);

		StringItem helpItem = new StringItem(null,
				"CMWAP(UNIWAP)和CMNET(UNINET)是中国移动(联通)划分的两个GPRS接入方式."
						+ "通过CMWAP(UNIWAP)只能访问WAP网站,而通过CMNET(UNINET)则更为通用,可以获得完全的互联网访问权.\n\n"
						+ "如同大多数手机网络软件一样,iUU需使用CMNET(UNINET)方式接入网络,如果您的iUU连接网络失败,请您检查您的手机设置中网络连接设置是否为CMNET(UNINET).\n\n"
						+ "如果您的手机预置接入点中没有CMNET(UNINET)方式,您可以新建一个接入点,并将接入点配置为如下方式：\n"
						+ "传输方式：分组数据\n" + "接入点：cmnet(uninet)\n"
						+ "鉴权类型：普通\n\n" + "由于部分手机接入点设置方式可能不一样,如果您的iUU还不能顺利接入网络,请访问我们的网站:");
		helpItem.setLayout(Item.LAYOUT_DEFAULT);
		Font helpItemFont = helpItem.getFont();
		helpItem.setFont(Font.getFont(helpItemFont.getFace(), helpItemFont
				.getStyle(), Font.SIZE_MEDIUM));

		append(helpCaption);
		String linkUrl = "http://wap.helpsite.example/ch.aspx?q=default";
		String phoneModel = Settings.getDeviceModel();

		// Lower-casing makes the substring checks case-insensitive; the first brand that matches
		// wins, and an unmatched model keeps the default link.
		String phoneModelLower = phoneModel.toLowerCase();

		if (phoneModelLower.indexOf("nokia") != -1) {
			linkUrl = "http://wap.helpsite.example/ch.aspx?q=nokia";
		} else if (phoneModelLower.indexOf("sony") != -1) {
			linkUrl = "http://wap.helpsite.example/ch.aspx?q=sony";
		} else if (phoneModelLower.indexOf("samsung") != -1) {
			linkUrl = "http://wap.helpsite.example/ch.aspx?q=samsung";
		}

		// URL链接
		linkItem = new StringItem(null, linkUrl, Item.HYPERLINK);
		linkItem.setLayout(Item.LAYOUT_LEFT);
		// Making linkCommand the item's default command means selecting the hyperlink calls the
		// item listener below.
		linkItem.setDefaultCommand(linkCommand);
		linkItem.setItemCommandListener(this);

		// 间隔
		append(new Spacer(this.getWidth(), 2));

		append(helpItem);
		append(linkItem);

		// 附上命令
		addCommand(backCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == backCommand) {
			ScreenNavigator.goBack();
		}

	}

	public final void commandAction(Command command, Item hotlink) {
		if (command == linkCommand) {
			// The URL is read back from the item text, so the address shown is the one opened.
			String connectUrl = ((StringItem) hotlink).getText();
			System.out.println("connect help url=" + connectUrl);

			try {
				IUUMidlet.getInstance().platformRequest(connectUrl);
			} catch (ConnectionNotFoundException linkex) {
				linkex.printStackTrace();
			}
		}
	}

}
