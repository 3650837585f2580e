/*
 * Registration form that asks for a phone number and submits it to the server. The submit button's
 * default command starts a background thread. That thread trims the input, rejects empty input or
 * any number whose country code is not 86, then calls ServerClient.submitPhoneNumber with the
 * contact id. A non-negative Code stores the number in IUUMidlet.registrationNumber and moves to
 * screen 6; -10001 shows a too-frequent alert; any other code shows the number-format alert, and
 * any exception shows a network alert. The back command moves to screen 3.
 */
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

public final class RegisterForm2 extends Form implements CommandListener,
		ItemCommandListener {
	
	private static final Command submitCommand = new Command("提交手机号码", Command.ITEM, 1);
	
	private static final Command backCommand = new Command("返回上一步", Command.BACK, 1);
	
	private TextField phoneField;
	
	private StringItem submitItem;
	
	public  RegisterForm2() {
		super("注册");

		// Phone-number field up to 20 characters (a NUMERIC field holds no 11-digit number on every
		// phone); the digit count is not checked here, only the country code below.
		phoneField = new TextField("请输入手机号码:", "", 20,
				TextField.PHONENUMBER);
		
		phoneField.setLayout(Item.LAYOUT_CENTER);
		
		submitItem = new StringItem(null, "提交手机号码", StringItem.BUTTON);
		submitItem.setLayout(Item.LAYOUT_CENTER);
		// Both the default command and this listener must be set for a press of the button to
		// reach commandAction(Command, Item).
		submitItem.setDefaultCommand(submitCommand);
		submitItem.setItemCommandListener(this);
		
		append(phoneField);
		append(submitItem);
		
		addCommand(backCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == backCommand)
		{
			// Screen 3 is the previous step, as the back command's label says.
			IUUMidlet.getInstance().navigate(3);
		}
	}

	public final void commandAction(Command c, Item item)
	{
		if (c == submitCommand)
		{
			// The sign-up request waits on the network, so it runs off the UI thread.
			new Thread()
			{
				public void run()
				{
					new Contact();		
					//手机号码的输入验证
					String phoneNumber = phoneField.getString().trim();
					if (phoneNumber == null || "".equals(phoneNumber) )
					{
						ScreenNavigator.showAlert("提示", "请输入11位的中国手机号码", 
								AlertType.INFO, 2000);
						return;
					}
					// The country code comes from PhoneNumber; a number it does not read as code
					// 86 gets the same alert as empty input.
					PhoneNumber pn = new PhoneNumber(phoneNumber);
					if(pn.getCountryCode() != 86)
					{
						ScreenNavigator.showAlert("提示", "请输入11位的中国手机号码", 
								AlertType.INFO, 2000);
						return;
					}
					// 向服务端提交手机号码，Code小于0表示出错
					try
					{
						ApiResponse resp = ServerClient.submitPhoneNumber(
								phoneField.getString().trim(), 
								String.valueOf(Contact.getContactId()));
						// The returned Code picks the outcome: e.g. 0 succeeds, -10001 means too
						// many submissions, and -5 reaches the generic alert.
						long ret = resp.getLong("Code");
						if(ret >= 0)
						{
							IUUMidlet.registrationNumber = phoneField.getString().trim();
							IUUMidlet.getInstance().navigate(6);
							return;
						}
						//提交号码过于频繁
						else if(-10001 == ret)
						{
							ScreenNavigator.showAlert("提示", "您提交号码过于频繁，请稍后再试",
									AlertType.INFO, 2000);
							return;
						}
						ScreenNavigator.showAlert("提示", "请输入11位的中国手机号码", 
								AlertType.INFO, 2000);
						return;
					}
					catch (Exception e)
					{
						ScreenNavigator.showAlert("提示", "网络原因,请重试", 
								AlertType.INFO, 2000);
						return;
					}
				}
			}.start();
		}
	}
}
