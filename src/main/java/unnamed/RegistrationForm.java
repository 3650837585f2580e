package unnamed;

import com.lanriza.IUUMidlet;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * 注册第6步: 输入短信收到的验证码. The number submitted at stage 5 is IUUMidlet.registrationNumber
 * (saved and restored across restarts).
 */
public final class RegistrationForm extends Form implements CommandListener, ItemCommandListener {

	private static final Command submitCommand = new Command("提交验证码", Command.ITEM, 1);

	private static final Command backCommand = new Command("返回上一步", Command.BACK, 1);

	/**
	 * Codes are at most 10 characters.
	 */
	private TextField codeField = new TextField("请输入短信中的验证码:", "", 10, TextField.ANY);

	private String code;

	private boolean closed;

	public RegistrationForm() {
		super("注册");
		StringItem submitItem = new StringItem(null, "提交验证码", StringItem.BUTTON);
		submitItem.setLayout(Item.LAYOUT_CENTER);
		submitItem.setDefaultCommand(submitCommand);
		submitItem.setItemCommandListener(this);
		append(new StringItem(null, "验证码已发送到" + IUUMidlet.registrationNumber + "\n"));
		append(codeField);
		append(submitItem);
		addCommand(backCommand);
		setCommandListener(this);
		new ShutdownThread(this).start();
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == backCommand) {
			synchronized (this) {
				// closed is set under the form's lock and the poller woken, so it ends without
				// sending anything.
				closed = true;
				notify();
			}
			IUUMidlet.getInstance().navigate(5);
		}
	}

	public final void commandAction(Command c, Item item) {
		// Blank submissions are ignored, and the code is trimmed before it is stored.
		if (c == submitCommand && codeField.getString().trim().length() > 0) {
			synchronized (this) {
				// A second submit before the poller takes the first replaces it.
				code = codeField.getString().trim();
				notify();
			}
		}
	}

	/**
	 * Waits for each code the user submits and sends it; once one is accepted, ConnectRetryThread
	 * fetches the new number and password and goes on to stage 9 or 8.
	 */
	static void pollVerificationCode(RegistrationForm form) {
		// The loop also ends when the app is destroyed. The 1-second wait makes sure that flag is
		// checked again.
		while (!IUUMidlet.isDestroyed) {
			String code;
			synchronized (form) {
				if (form.closed) {
					return;
				}
				if (form.code == null) {
					try {
						form.wait(1000L);
					} catch (InterruptedException e) {
					}
					continue;
				}
				code = form.code;
				// The code is taken and cleared under the lock, then sent outside it, so
				// commandAction never waits on the server call.
				form.code = null;
			}
			try {
				// A Code of 0 or more means accepted and ends the loop. A negative one lets the
				// user try again.
				if (ServerClient.submitVerificationCode(IUUMidlet.registrationNumber, code).getLong("Code") >= 0) {
					new ConnectRetryThread(form).start();
					return;
				}
				ScreenNavigator.showAlert("提示", "验证码错误,请重新输入", AlertType.INFO, 2000);
			} catch (Exception e) {
				// Any failure of the call keeps the loop waiting for another submission.
				ScreenNavigator.showAlert("提示", "网络原因,请重试", AlertType.INFO, 2000);
			}
		}
	}
}
