package unnamed;

import com.lanriza.IUUMidlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public final class AboutForm extends Form implements CommandListener,
        ItemCommandListener {

    /**
     * Both commands are static and shared by every instance, and the handlers below match them by
     * identity, not by label.
     */
    private static final Command backCommand = new Command("返回",
            Command.BACK, 1);
    private static final Command linkCommand = new Command("链接",
            Command.ITEM, 1);

    public AboutForm() {
        super("关于iUU");

        // One small plain proportional font is applied to every text item so the whole screen uses
        // the same size.
        Font infoFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
                Font.SIZE_SMALL);

        ImageItem image = new ImageItem(null,
                IconImages.logoIcon,
                ImageItem.LAYOUT_CENTER, null);
        this.append(image);

        // 空行
        this.append(new Spacer(this.getWidth(), 1));

        // StringUtil.replaceAll substitutes the current version string for the %1 placeholder, so
        // the second text line reads "(版本号 " followed by that version and ")".
        StringItem mainInfo = new StringItem(null, StringUtil.replaceAll(
                "iUU 2011 正式版\n(版本号 %1)\nCopyright 2008-2011", "%1",
                Settings.getVersion().toString()));
        mainInfo.setLayout(Item.LAYOUT_CENTER);
        mainInfo.setFont(infoFont);
        this.append(mainInfo);

        // 空行
        this.append(new Spacer(this.getWidth(), 1));

        StringItem copyrightItem = new StringItem(null,
                "示例软件集团版权所有,保留所有权利www.sample.example");
        copyrightItem.setLayout(Item.LAYOUT_DEFAULT);
        copyrightItem.setFont(infoFont);
        this.append(copyrightItem);

        // 空行
        this.append(new Spacer(this.getWidth(), 1));

        StringItem agreementItem = new StringItem(null,
                "重要申明：使用iUU软件前,用户必须阅读并同意以下链接中的用户协议：");
        agreementItem.setFont(infoFont);
        this.append(agreementItem);

        // 空行
        this.append(new Spacer(this.getWidth(), 1));

        StringItem linkItem = new StringItem(null,
                "http://wap.sample.example/agreement",
                Item.HYPERLINK);
        linkItem.setLayout(Item.LAYOUT_LEFT);
        linkItem.setFont(infoFont);
        // Making linkCommand the default command lets the select key on the hyperlink fire it;
        // with this form as the item listener, it arrives in commandAction(Command, Item).
        linkItem.setDefaultCommand(linkCommand);
        linkItem.setItemCommandListener(this);
        this.append(linkItem);

        // 空行
        this.append(new Spacer(this.getWidth(), 1));

        StringItem legalItem = new StringItem(null,
                "iUU手机软件由示例软件集团自主研发并已申请注册商标,"
                        + "iUU受《中华人民共和国著作权法》保护,"
                        + "任何人不得进行全部或部分复制、仿造或破解.");
        legalItem.setFont(infoFont);
        this.append(legalItem);
        this.addCommand(backCommand);

        // Without this registration the back command added above would never reach
        // commandAction(Command, Displayable).
        this.setCommandListener(this);
    }

    public final void commandAction(final Command c, final Displayable d) {
        if (c == backCommand) {
            ScreenNavigator.goBack();
        }
    }

    /**
     * Only linkItem carries linkCommand, so the StringItem cast holds, and its text is the exact
     * link the platform is asked to open.
     */
    public final void commandAction(final Command c, final Item item) {
        if (c == linkCommand) {
            try {
                MIDlet midlet = IUUMidlet.getInstance();
                String url = ((StringItem) item).getText();
                // 交给平台打开链接
                midlet.platformRequest(url);
            } catch (ConnectionNotFoundException cnfe) {
                // If the platform cannot handle the request, the stack trace is printed and the
                // about screen stays shown.
                cnfe.printStackTrace();
            }
        }
    }
}
