package unnamed;

import static org.junit.Assert.*;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lanriza.IUUMidlet;

/** Issue 4 and J1, J48, J49: login and its refusal, heartbeat, the server going away, connection help, connect now. */
public class NetworkTest {
	@BeforeClass
	public static void up() throws Exception {
		Phone.register("13900000031");
		Phone.showing(RegisterSuccessForm.class);
		Phone.press("确定");
		Phone.showing(MainMenuScreen.class);
		// The title is waited for, since it may change only after login.
		Phone.await("已连接", () -> title().startsWith("iUU-已连接"));
	}

	static String title() {
		return IUUMidlet.getMainMenu().getTitle();
	}

	static boolean menuHas(String label) {
		for (Object c : (Vector<?>) Phone.call(Displayable.class, IUUMidlet.getMainMenu(), "getCommands"))
			if (label.equals(((Command) c).getLabel()))
				return true;
		return false;
	}

	/** The server closes every phone's socket, as when it goes away. */
	static void serverGoesAway() throws Exception {
		Object online = Phone.field(server.ServerStandIn.class, null, "online");
		// The map's values are copied first, so it can change while the sockets close.
		for (Object conn : new ArrayList<>(((Map<?, ?>) online).values()))
			((Socket) Phone.field(conn.getClass(), conn, "s")).close();
		Phone.await("已断开", () -> title().startsWith("iUU-已断开"));
	}

	@Test
	public void serverGoneShowsDisconnectedThenReconnectsByItself() throws Exception {
		MainMenuScreen menu = IUUMidlet.getMainMenu();
		// No ticker while connected. One shows while disconnected and goes after reconnecting.
		assertNull(menu.getTicker());
		serverGoesAway();
		assertEquals("网络暂时不通!", menu.getTicker().getString());
		Phone.await("automatic reconnect", () -> title().startsWith("iUU-已连接"));
		assertNull(menu.getTicker());
	}

	@Test
	public void whileDisconnectedConnectionHelpThenConnectNow() throws Exception {
		assertFalse(menuHas("连接帮助") || menuHas("升级客户端")); // the server's version is not newer
		serverGoesAway();
		// Timed from the disconnect, so that a reconnect by the timer cannot pass for 连接网络.
		long gone = System.currentTimeMillis();
		Phone.press("连接帮助");
		HelpForm help = Phone.showing(HelpForm.class);
		assertTrue(((StringItem) help.get(help.size() - 1)).getText().startsWith("http://wap.helpsite.example/ch.aspx?q="));
		Phone.press("返回");
		Phone.showing(MainMenuScreen.class);
		Phone.press("连接网络");
		Phone.await("connect now", () -> title().startsWith("iUU-已连接"));
		assertTrue("before the 5 s reconnect timer", System.currentTimeMillis() - gone < 4000);
		assertFalse(menuHas("连接网络") || menuHas("连接帮助"));
	}

	@Test
	public void badPasswordRefusedThenPasswordRecoveredByContactId() throws Exception {
		ConnectionManager cm = ConnectionManager.getInstance();
		String password = Settings.getPassword();
		LoginResponse login = new LoginResponse(Settings.getPhoneNumber(), "wrong");
		synchronized (cm) { // holds back what the refusal sends next, so the refused state stays visible
			cm.send(login);
			login.awaitResponse();
			Phone.await("refused", () -> Phone.state() == -1);
			assertTrue(title(), title().matches("iUU-(连接中|注册中).*"));
		}
		// After the refusal the app logs in again with the stored password, which must be
		// unchanged.
		Phone.await("logged in again", () -> Phone.state() >= 0);
		assertEquals(password, Settings.getPassword());
	}

	@Test
	public void heartbeatIsScheduledAndAnswered() {
		ConnectionManager cm = ConnectionManager.getInstance();
		assertNotNull(Phone.field(ConnectionManager.class, cm, "heartbeatTask"));
		// One heartbeat runs on the test thread, and its answer must leave the state at 0.
		new HeartbeatTask(cm).run();
		assertEquals(0, Phone.state());
	}

	@Test
	public void dispatcherMatchesIdAndSequenceAndDropsRepliesNoLongerPending() {
		MessageDispatcher d = MessageDispatcher.getInstance();
		int[] delivered = new int[1];
		class Probe extends BlockingRequest {
			public short getType() { return 999; }
			public byte[] encodeRequest() { return new byte[0]; }
			public void setData(byte[] data) { payload = data; }
			public void parseResponse() { }
			public void deliverResult() { delivered[0]++; }
		}
		// Replies are matched by type (999) and sequence.
		Probe a = new Probe(), b = new Probe();
		a.setSequence((byte) 7);
		d.addPending(a);
		// Sequence 8 matches nothing pending, so a stays unanswered.
		d.dispatch(new Packet((byte) 0, (short) 999, (byte) 8, new byte[0]));
		assertFalse(a.isResponded());
		d.dispatch(new Packet((byte) 0, (short) 999, (byte) 7, new byte[0]));
		assertTrue(a.isResponded());
		// A repeat of 7 finds nothing pending any more and is dropped, so delivered stays 1.
		d.dispatch(new Packet((byte) 0, (short) 999, (byte) 7, new byte[0]));
		assertEquals(1, delivered[0]);
		b.setSequence((byte) 9);
		d.addPending(b);
		// b leaves the pending set before its reply. The reply is then ignored, and after
		// awaitResponse b reports neither answered nor timed out.
		MessageDispatcher.clearPending();
		d.dispatch(new Packet((byte) 0, (short) 999, (byte) 9, new byte[0]));
		b.awaitResponse();
		assertFalse(b.isResponded() || b.isTimedOut());
		assertEquals(1, delivered[0]);
	}
}
