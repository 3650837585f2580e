package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.lanriza.IUUMidlet;

/** J1: the MIDlet starts against the server stand-in, registers, logs in and shows the connected state. */
public class StartTest {
	@Test
	public void startsRegistersAndConnects() throws Exception {
		Phone.register("13900000001");
		// Only the title's start is checked, so any text after it passes.
		Phone.await("title", () -> IUUMidlet.getMainMenu().getTitle().startsWith("iUU-已连接"));
		assertEquals("13900000001", Settings.getPhoneNumber().toString());
	}
}
