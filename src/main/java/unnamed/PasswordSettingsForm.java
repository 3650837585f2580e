/*
 * Screen for setting the password used to log in from the PC client. A password TextField of at
 * most 20 characters starts with the stored value from Settings. It carries a show or hide item
 * command that swaps its constraints between PASSWORD and ANY. Saving first checks the socket
 * connection and the length, then sends a ChangePasswordRequest with the old and new passwords
 * through ConnectionManager. This form itself never writes Settings.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class PasswordSettingsForm extends Form implements CommandListener, ItemCommandListener {

    /**
     * The commands are static, so every instance shares them; both handlers tell them apart by
     * identity.
     */
    private static final Command backCommand = new Command("返回", Command.BACK, 1), hidePasswordCommand = new Command("不显示密码", Command.ITEM, 2), showPasswordCommand = new Command("显示密码", Command.ITEM, 3), saveCommand = new Command("保存", Command.SCREEN, 4);

    /**
     * The field's maximum size of 20 matches the upper bound checked on save.
     */
    private TextField passwordField = new TextField("请设置您的iUU电脑端登录密码", Settings.getPcPassword(), 20, TextField.PASSWORD);

    public PasswordSettingsForm() {
        super("电脑登录密码");

        passwordField.setInitialInputMode("IS_LATIN_DIGITS");
        StringItem description;

        append(new Spacer(getWidth(), 5));
        passwordField.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        passwordField.addCommand(showPasswordCommand);
        passwordField.setItemCommandListener(this);

        description = new StringItem(null, "说明:为了保护您的隐私,请在此设置您从iUU电脑端登录的密码");
        Font old = description.getFont();
        description.setFont(Font.getFont(old.getFace(), old.getStyle(), Font.SIZE_SMALL));

        append(passwordField);
        append(description);

        addCommand(saveCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    /**
     * Keeps exactly one of the show and hide commands on the field, matching its masking: a masked
     * field offers show, an unmasked one offers hide.
     */
    private void setPasswordMasked(boolean masked) {
        if (masked) {
            passwordField.setConstraints(TextField.PASSWORD);
            passwordField.removeCommand(hidePasswordCommand);
            passwordField.addCommand(showPasswordCommand);
        } else {
            passwordField.setConstraints(TextField.ANY);
            passwordField.removeCommand(showPasswordCommand);
            passwordField.addCommand(hidePasswordCommand);
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) {
            ScreenNavigator.goBack();
            return;
        }
        if (command == saveCommand) {
            // When offline the save is refused and the field is reset to the stored password,
            // discarding what was typed.
            if (!SocketManager.getInstance().isConnected()) {
                ScreenNavigator.showAlert("提示", "网络暂时不通,请稍后再试.", AlertType.INFO, 3000);
                passwordField.setString(Settings.getPcPassword());
                return;
            }
            String text = passwordField.getString();
            // Accepts 4 to 20 characters: a 3-character entry such as abc gets an alert and
            // nothing is sent, while abcd goes on to the request.
            if (text.length() < 4 || text.length() > 20) {
                ScreenNavigator.showAlert("", "密码长度必须大于等于4小于等于20个字符!", AlertType.INFO, 2000);
                return;
            }
            // The old password is read from Settings at send time, so the request pairs the stored
            // value with the typed one.
            ChangePasswordRequest taskPacket = new ChangePasswordRequest(Settings.getPcPassword(), text);
            ConnectionManager connManager = ConnectionManager.getInstance();
            connManager.send(taskPacket);
        }
    }

    public final void commandAction(Command command, Item item) {
        if (item == passwordField) {
            if (command == showPasswordCommand) {
                setPasswordMasked(false);
                return;
            }
            if (command == hidePasswordCommand) {
                setPasswordMasked(true);
            }
            return;
        }

    }

}
