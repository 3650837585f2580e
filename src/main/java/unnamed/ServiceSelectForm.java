package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * A titled screen whose only command, Back, returns to the previous screen.
 */
public final class ServiceSelectForm extends Form implements CommandListener {
	private static final Command backCommand = new Command("返回", Command.BACK, 1);

	public ServiceSelectForm() {
		super("您的服务选择");
		addCommand(backCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == backCommand) {
			ScreenNavigator.goBack();
		}
	}
}
