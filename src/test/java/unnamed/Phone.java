package unnamed;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import com.lanriza.IUUMidlet;

/**
 * Test harness: the server stand-in on loopback and the MIDlet started in-process under MicroEmulator
 * (Headless, memory RMS), driven through its screens as a user would. Each test class runs in its own JVM.
 * A second phone is the same app in its own class loader, driven through {@link #other()}.
 */
public final class Phone {
	/**
	 * One file per JVM, named by nanoTime. The phonebook file takes the same name with another
	 * prefix.
	 */
	static final String SMS = new File(System.getProperty("java.io.tmpdir"), "iuu-sms-" + System.nanoTime() + ".txt").getPath();
	private static Phone second;
	private final ClassLoader loader;

	private Phone(ClassLoader loader) {
		this.loader = loader;
	}

	/** Starts the server stand-in on free loopback ports and points this JVM's phones at it. */
	static synchronized void startServer() throws Exception {
		// Runs once per JVM. The second phone sees the same system properties and reuses this
		// server.
		if (System.getProperty("iuu.server") != null)
			return;
		int port = freePort(), http = freePort();
		System.setProperty("iuu.port", "" + port);
		System.setProperty("iuu.httpPort", "" + http);
		System.setProperty("iuu.server", "localhost:" + port);
		System.setProperty("iuu.sms.file", SMS);
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + http);
		System.setProperty("iuu.phonebook", SMS.replace("iuu-sms-", "iuu-phonebook-"));
		// Starts each JVM with an empty carrier file, since tests search its whole contents.
		new File(SMS).delete();
		new File(SMS).createNewFile();
		Thread t = new Thread(() -> {
			try {
				server.ServerStandIn.main(new String[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		// A daemon, so the server does not keep the JVM alive after the tests.
		t.setDaemon(true);
		t.start();
		// 300 ms for the server to start listening before any phone connects.
		Thread.sleep(300);
	}

	private static int freePort() throws Exception {
		try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Starts the server and this phone's MIDlet. */
	public static void start() throws Exception {
		startServer();
		// MicroEmulator's List can throw while the app refills it on another thread, which ends its event
		// thread and freezes the screen: this phone's event thread is then started again.
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// The handler is JVM-wide. The second phone's start wraps this one as its "previous", so
		// each handler restarts only its own phone's thread.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
			// Phone.call sets the second phone's context class loader, so threads started there
			// carry that loader and not this one.
			if (t.getContextClassLoader() == Phone.class.getClassLoader() && "event-thread".equals(t.getName())) {
				e.printStackTrace();
				new Thread((Runnable) field(javax.microedition.lcdui.Display.class, IUUMidlet.display, "eventDispatcher"),
						"event-thread").start();
			} else if (previous != null)
				previous.uncaughtException(t, e);
			else
				e.printStackTrace();
		});
		org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--impl",
				"org.microemu.cldc.file.FileSystem", "com.lanriza.IUUMidlet" });
		// Started once there is a MIDlet instance and it shows a screen.
		await("the MIDlet", () -> IUUMidlet.getInstance() != null && IUUMidlet.display.getCurrent() != null);
	}

	/** Starts the phone and registers it for free with the given number, up to the connected state. */
	public static void register(String number) throws Exception {
		start();
		showing(RegisterForm.class);
		press("免费注册");
		showing(RegisterForm2.class);
		type("请输入手机号码:", number);
		press("提交手机号码");
		showing(RegistrationForm.class);
		type("请输入短信中的验证码:", "1234");
		press("提交验证码");
		// A state of 0 or more counts as logged in, as in the other tests; -1 is the refused
		// state.
		await("login", () -> ConnectionManager.getInstance().getState() >= 0);
	}

	static int state() {
		return ConnectionManager.getInstance().getState();
	}

	public static void await(String what, BooleanSupplier condition) {
		// Polls every 50 ms for up to 20 s. The last RuntimeException is attached to the timeout.
		// Errors such as AssertionError are not caught and end the wait at once.
		long end = System.currentTimeMillis() + 20000;
		RuntimeException last = null;
		while (true) {
			// A condition that reads the store while the app changes it can throw: that is "not yet".
			try {
				if (condition.getAsBoolean())
					return;
			} catch (RuntimeException e) {
				last = e;
			}
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what + "; showing " + current(), last);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static Displayable current() {
		return IUUMidlet.display == null ? null : IUUMidlet.display.getCurrent();
	}

	/** Waits until a screen of the class shows, and returns it. */
	public static <T> T showing(Class<T> type) {
		await(type.getSimpleName(), () -> type.isInstance(current()));
		return type.cast(current());
	}

	/** Waits until a screen titled so shows. */
	public static Displayable showing(String title) {
		await(title, () -> current() != null && title.equals(current().getTitle()));
		return current();
	}

	/** Fires the command of that label on the showing screen or one of its items, on a thread of its own. */
	public static void press(String label) {
		// find gives {source, command, listener}, where the source is an Item or the Displayable.
		await("command " + label, () -> find(current(), label) != null);
		Object[] found = find(current(), label);
		// A thread of its own, so a handler that waits on a later screen does not stop the test.
		Thread t = new Thread(() -> {
			if (found[0] instanceof Item)
				((ItemCommandListener) found[2]).commandAction((Command) found[1], (Item) found[0]);
			else
				((CommandListener) found[2]).commandAction((Command) found[1], (Displayable) found[0]);
		});
		t.setDaemon(true);
		t.start();
	}

	/** Selects row i of the showing List and fires its select command. */
	public static void select(int i) {
		List list = (List) current();
		// Selection first, then SELECT_COMMAND to the list's listener, as a select key does.
		list.setSelectedIndex(i, true);
		Object listener = call(Displayable.class, list, "getCommandListener");
		Thread t = new Thread(() -> ((CommandListener) listener).commandAction(List.SELECT_COMMAND, list));
		t.setDaemon(true);
		t.start();
	}

	private static Object[] find(Displayable d, String label) {
		if (d == null)
			return null;
		// Items first: the host lists a focused item's commands among the screen's own.
		if (d instanceof Form)
			for (int i = 0; i < ((Form) d).size(); i++) {
				Item item = ((Form) d).get(i);
				// A copy, so adding the default command leaves the item's own list unchanged.
				Vector<Object> commands = new Vector<>((Vector<?>) field(Item.class, item, "commands"));
				// The default command may be null and is skipped below.
				commands.add(field(Item.class, item, "defaultCommand"));
				for (Object c : commands)
					if (c != null && label.equals(((Command) c).getLabel()))
						return new Object[] { item, c, field(Item.class, item, "commandListener") };
			}
		// Displayable's command list and listener are not public, hence reflection.
		for (Object c : (Vector<?>) call(Displayable.class, d, "getCommands"))
			if (label.equals(((Command) c).getLabel()))
				return new Object[] { d, c, call(Displayable.class, d, "getCommandListener") };
		return null;
	}

	/** Types into the text field of that label on the showing form. */
	public static void type(String label, String text) {
		await("field " + label, () -> field(label) != null);
		field(label).setString(text);
	}

	static TextField field(String label) {
		Displayable d = current();
		if (d instanceof Form)
			for (int i = 0; i < ((Form) d).size(); i++)
				if (((Form) d).get(i) instanceof TextField && label.equals(((Form) d).get(i).getLabel()))
					return (TextField) ((Form) d).get(i);
		return null;
	}

	/**
	 * getDeclaredMethod looks only in c itself, so the declaring class must be passed
	 * (Displayable.class here). A null target calls a static method. Any failure becomes an
	 * AssertionError.
	 */
	static Object call(Class<?> c, Object target, String name) {
		try {
			Method m = c.getDeclaredMethod(name);
			m.setAccessible(true);
			return m.invoke(target);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * The field must be declared in c itself, and null reads a static one.
	 */
	static Object field(Class<?> c, Object target, String name) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(target);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A second phone: the same app and MicroEmulator in a class loader of their own, sharing the server. */
	public static synchronized Phone other() throws Exception {
		if (second == null) {
			String[] paths = System.getProperty("java.class.path").split(File.pathSeparator);
			URL[] urls = new URL[paths.length];
			for (int i = 0; i < paths.length; i++)
				urls[i] = new File(paths[i]).toURI().toURL();
			// The parent is the system loader's parent, so the app and MicroEmulator load again
			// for this phone and only JDK classes are shared.
			second = new Phone(new URLClassLoader(urls, ClassLoader.getSystemClassLoader().getParent()));
		}
		return second;
	}

	/** Calls a static method, by name and argument count, of a class of the second phone. */
	public Object call(String className, String method, Object... args) throws Exception {
		// forName also initialises the class in the second phone.
		Class<?> c = Class.forName(className, true, loader);
		for (Method m : c.getDeclaredMethods())
			if (m.getName().equals(method) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				// Threads started during the call inherit the second phone's loader. The test
				// thread gets its own back in finally.
				ClassLoader old = Thread.currentThread().getContextClassLoader();
				Thread.currentThread().setContextClassLoader(loader);
				try {
					return m.invoke(null, args);
				} catch (java.lang.reflect.InvocationTargetException e) {
					// The method's own exception is thrown, not the reflection wrapper.
					throw (Exception) e.getCause();
				} finally {
					Thread.currentThread().setContextClassLoader(old);
				}
			}
		throw new NoSuchMethodException(className + "." + method);
	}
}
