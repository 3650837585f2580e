/*
 * Settings menu with four button items that open the password, service and SMS tone forms or
 * refresh the device number. The constructor measures each label in its font and takes the widest.
 * It pads the narrower labels with spaces on both sides so all buttons come out about the same
 * width, then centres them with spacers between. Each item's default command reaches
 * commandAction(Command, Item), which pushes the matching form or starts a ResetNumberThread. The
 * screen-level handler only deals with back.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

public final class SettingsForm extends Form implements CommandListener, ItemCommandListener {

    /**
     * Each item command is the default command of exactly one button, and the item handler tells
     * them apart by identity.
     */
    private static final Command backCommand = new Command("返回", Command.BACK, 1), pcPasswordCommand = new Command("电脑登录密码", Command.ITEM, 6), serviceCommand = new Command("您的服务选择", Command.ITEM, 2), smsToneCommand = new Command("来短信提示音", Command.ITEM, 3), refreshNumberCommand = new Command("本机号码刷新", Command.ITEM, 4);

    private StringItem pcPasswordItem = new StringItem(null, "电脑登录密码", Item.BUTTON), smsToneItem = new StringItem(null, "来短信提示音", Item.BUTTON), serviceItem = new StringItem(null, "您的服务选择", Item.BUTTON), refreshNumberItem = new StringItem(null, "本机号码刷新", Item.BUTTON);

    public SettingsForm() {
        super("设置");
        // maxWidth ends as the widest of the four label widths in pixels.
        int maxWidth = this.pcPasswordItem.getFont().stringWidth(this.pcPasswordItem.getText()), temp;
        if ((temp = this.smsToneItem.getFont().stringWidth(this.smsToneItem.getText())) > maxWidth)
            maxWidth = temp;
        if ((temp = this.serviceItem.getFont().stringWidth(this.serviceItem.getText())) > maxWidth)
            maxWidth = temp;
        if ((temp = this.refreshNumberItem.getFont().stringWidth(this.refreshNumberItem.getText())) > maxWidth)
            maxWidth = temp;

        // The padding is computed before setText because centerPadding measures the item's
        // current, unpadded text.
        String spacer = centerPadding(pcPasswordItem, maxWidth);
        pcPasswordItem.setText(spacer + "电脑登录密码" + spacer);

        spacer = centerPadding(smsToneItem, maxWidth);
        smsToneItem.setText(spacer + "来短信提示音" + spacer);

        spacer = centerPadding(serviceItem, maxWidth);
        serviceItem.setText(spacer + "您的服务选择" + spacer);

        spacer = centerPadding(refreshNumberItem, maxWidth);
        refreshNumberItem.setText(spacer + "本机号码刷新" + spacer);

        pcPasswordItem.setLayout(Item.LAYOUT_CENTER);
        smsToneItem.setLayout(Item.LAYOUT_CENTER);
        serviceItem.setLayout(Item.LAYOUT_CENTER);
        refreshNumberItem.setLayout(Item.LAYOUT_CENTER);
        pcPasswordItem.setDefaultCommand(pcPasswordCommand);
        smsToneItem.setDefaultCommand(smsToneCommand);
        serviceItem.setDefaultCommand(serviceCommand);
        refreshNumberItem.setDefaultCommand(refreshNumberCommand);
        pcPasswordItem.setItemCommandListener(this);
        smsToneItem.setItemCommandListener(this);
        serviceItem.setItemCommandListener(this);
        refreshNumberItem.setItemCommandListener(this);
        // The spacers give a 5-pixel top margin and a 2-pixel gap after each button.
        append(new Spacer(getWidth(), 5));
        append(pcPasswordItem);
        append(new Spacer(getWidth(), 2));
        append(serviceItem);
        append(new Spacer(getWidth(), 2));
        append(smsToneItem);
        append(new Spacer(getWidth(), 2));
        append(refreshNumberItem);
        append(new Spacer(getWidth(), 2));
        addCommand(backCommand);
        setCommandListener(this);

    }

    /**
     * Returns the spaces to add on each side: half the pixel gap divided by the space width,
     * rounded down. For example, width 96, text 72 and space 4 give (96 - 72) / 2 / 4 = 3 spaces,
     * while the widest label gets none.
     */
    private static String centerPadding(StringItem item, int width) {
        int spaceWidth = item.getFont().charWidth(' '), pad = (width - item.getFont().stringWidth(item.getText())) / 2 / spaceWidth;
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < pad; ++i)
            buff.append(' ');
        return buff.toString();
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == backCommand)
            ScreenNavigator.goBack();
    }

    public final void commandAction(Command command, Item item) {
        if (command == serviceCommand) {
            ScreenNavigator.pushScreen(new ServiceSelectForm());
            return;
        }
        if (command == pcPasswordCommand) {
            ScreenNavigator.pushScreen(new PasswordSettingsForm());
            return;
        }
        if (command == smsToneCommand) {
            ScreenNavigator.pushScreen(new SoundSettingsForm());
            return;
        }
        if (command == refreshNumberCommand) {
            // 处理本机号码刷新的逻辑
            new ResetNumberThread(this).start();
            return;
        }
    }

}
