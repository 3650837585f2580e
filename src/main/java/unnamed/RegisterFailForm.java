package unnamed;

import com.lanriza.IUUMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

/**
 * 注册失败画面 (stage 8): retry goes back to the choice of registration method.
 */
public final class RegisterFailForm extends Form implements CommandListener {
	private static final Command okCommand = new Command("确定", Command.SCREEN, 1);

	private static final Command retryCommand = new Command("重新注册", Command.SCREEN, 2);

	public RegisterFailForm() {
		super("注册失败");
		this.append(new StringItem(null, "很抱歉,注册没有成功,请稍后重新注册!", Item.BUTTON));
		this.addCommand(okCommand);
		this.addCommand(retryCommand);
		this.setCommandListener(this);
	}

	public final void commandAction(final Command c, final Displayable d) {
		if (c == okCommand) {
			// OK gives up on registering and shows the main menu.
			ScreenNavigator.pushScreen(IUUMidlet.getMainMenu());
		} else if (c == retryCommand) {
			// Stage 3 is the choice of registration method.
			IUUMidlet.getInstance().navigate(3);
		}
	}
}
