/*
 * Shows a one-line message that registration succeeded. Its OK command pushes the main menu from
 * IUUMidlet.getMainMenu through ScreenNavigator.
 */
package unnamed;

import com.lanriza.IUUMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

/**
 * 完成注册画面
 * 
 */
public final class RegisterSuccessForm extends Form implements CommandListener {
	private static final Command okCommand = new Command("确定", Command.SCREEN,
			1);

	/**
	 * Although drawn as a button, the item has no command of its own, so only okCommand acts.
	 */
	private StringItem messageItem = new StringItem(null,
			"恭喜你注册成功,开始你的iUU之旅吧!", Item.BUTTON);

	public RegisterSuccessForm() {
		super("注册成功");

		this.append(this.messageItem);
		this.addCommand(okCommand);
		this.setCommandListener(this);
	}

	public final void commandAction(final Command c, final Displayable d) {
		if (c == okCommand) {
			ScreenNavigator.pushScreen(IUUMidlet.getMainMenu());
		}
	}
}
