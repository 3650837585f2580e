package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import com.lanriza.IUUMidlet;

/** J5 give up registration (J6 offers it again), then J51 exit: the stage is saved, so the next start does not ask again. */
public class GiveUpTest {
	@Test
	public void givesUpThenExits() throws Exception {
		Phone.start();
		Phone.showing(RegisterForm.class);
		Phone.press("返回");
		// Cancelling the give-up question stays on the form; confirming below gives up.
		Phone.press("取消");
		Phone.showing(RegisterForm.class);
		Phone.press("返回");
		Phone.press("确认");
		Phone.showing(MainMenuScreen.class);
		Phone.showing("iUU-未注册");
		// An unregistered phone has number 0.
		assertEquals(0, Settings.getPhoneNumber().getValue());
		Phone.press("设置"); // refreshing the number offers registration again
		Phone.press("本机号码刷新");
		Phone.showing(ConfirmAlert.class);
		Phone.press("确认");
		Phone.showing(RegisterForm.class);
		Phone.press("返回");
		Phone.press("确认");
		Phone.showing(MainMenuScreen.class);
		Phone.press("退出");
		Phone.press("取消");
		Phone.showing(MainMenuScreen.class);
		assertFalse(IUUMidlet.isDestroyed);
		Phone.press("退出");
		Phone.press("确认");
		Phone.await("exit", () -> IUUMidlet.isDestroyed);
		// Stage "1" is saved, so the next start does not ask to register again.
		assertEquals("1", ConfigStore.readConfig("stage"));
	}
}
