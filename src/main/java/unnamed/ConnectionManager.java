/*
 * Singleton that drives the client connection. It logs in over SocketManager, stamps each send
 * with a sequence and registers it with MessageDispatcher before writing, and uses one shared
 * Timer for the heartbeat and a single pending reconnect. The state field holds small negative
 * codes: -2 at construction, -5 after disconnect, and -1 is the state in which credentials and a
 * session are sent at once. A failed login calls scheduleReconnect, which disconnects and arms a
 * one-shot retry. Static package accessors let helper task and thread classes read and change
 * private fields, and contact import and backup helpers sit alongside.
 */
package unnamed;

import com.lanriza.IUUMidlet;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;

public final class ConnectionManager {
	private static final int CARRIERS = 5;
	/**
	 * Five lock objects, filled by the constructor when the single static instance is built.
	 */
	private static Object[] syncLocks = new Object[CARRIERS];
	private static ConnectionManager instance = new ConnectionManager();

	/**
	 * Stamped on each request in send, and advanced only after a successful socket send, so a
	 * failed send leaves the same number for the next request.
	 */
	private static byte sendSequence = 0;
	public static int retryCount = 0;
	/**
	 * One java.util.Timer runs both heartbeat and reconnect tasks on a single thread, so a task
	 * that blocks delays the other.
	 */
	private static Timer timer = new Timer();

	private Object lock = new Object();
	private boolean reconnecting = false;

	public static Contact callback;

	private TimerTask reconnectTask;
	private TimerTask heartbeatTask;
	private short state;
	private Thread sendWorker;

	private ConnectionManager() {

		// Starts at -2, which differs from the -5 set by disconnect and the -1 tested by
		// setCredentials.
		state = -2;
		int i = 0;
		for (int n = syncLocks.length; i < n; i++) {
			syncLocks[i] = new Object();
		}
	}

	public static ConnectionManager getInstance() {
		return instance;
	}

	public final void login() {
		// Settings are reset before doLogin reads the phone number and password from them.
		Settings.reset();
		doLogin();
	}

	public final short getState() {
		return state;
	}

	public final void setState(short state) {
		this.state = state;
	}

	// 取消重连
	public final void cancelReconnect() {
		if (reconnectTask != null) {
			reconnectTask.cancel();
			System.out.println("cancel auto reconnect ");
		}
		// The retry counter is cleared even when no reconnect task was pending.
		retryCount = 0;
		reconnectTask = null;
	}

	// 启动保持Alive心跳
	public final void startHeartbeat() {
		heartbeatTask = new HeartbeatTask(this);
		// The setting is in seconds, e.g. 60 gives a first delay and a period of 60000 ms.
		long interval = Settings.getKeepAliveInterval() * 1000;
		timer.scheduleAtFixedRate(heartbeatTask, interval, interval);
	}

	// 进行登录
	public final void doLogin() {
		SocketManager socketManager = SocketManager.getInstance();

		// 连接步骤
		try {
			// Earlier pending requests are dropped before connecting, since send adds each request
			// to that pending set.
			MessageDispatcher.clearPending();
			socketManager.connect();
			String currentPwd = Settings.getPassword();
			System.out.println("password=" + (currentPwd == null ? "null" : "***"));

			PhoneNumber currentPhoneNumber = Settings.getPhoneNumber();
			String password = Settings.getPassword();

			// Without a stored number or password, a login with fixed placeholder credentials is
			// sent instead.
			if ((currentPhoneNumber == null) || (password == null)) {
				send(new LoginResponse(new PhoneNumber("8"), "8888"));
			} else {
				send(new LoginResponse(Settings
						.getPhoneNumber(), Settings.getPassword()));
			}

			return;
		} catch (Exception ex) {
			scheduleReconnect();
			ex.printStackTrace();
		}
	}

	// 自动重连
	public final void scheduleReconnect() {
		System.out.println("auto reconnect task");
		// Disconnecting first sets state -5 and cancels the heartbeat before the retry is armed.
		instance.disconnect(false);
		if (reconnectTask != null)
			reconnectTask.cancel(); // one reconnect at a time
		reconnectTask = new ReconnectTimerTask(this);
		long delay = Settings.getReconnectDelay();

		// 未设置有效延时则使用默认值
		if (delay <= 0) {
			delay = 2000;
		}
		System.out.println("delay=" + delay);
		// One-shot schedule: ReconnectTimerTask runs once after delay ms, e.g. a zero or negative
		// setting gives 2000 ms.
		timer.schedule(reconnectTask, delay);

	}

	// 断开连接
	public final void disconnect(boolean force) {
		state = -5;
		if (heartbeatTask != null) {
			heartbeatTask.cancel();
		}
		heartbeatTask = null;
		IUUMidlet.getMainMenu().refreshTicker();
		IUUMidlet.getMainMenu().addConnectCommands();

		SocketManager socketManager = SocketManager.getInstance();
		socketManager.disconnect(force);
		System.gc();
	}

	public final void beginSession(Contact contact) {
		// The contact is kept in the static callback field, where other code can read it.
		callback = contact;
		IUUMidlet.getMainMenu().refreshTicker();
		StartupLoader startupLoader = new StartupLoader(this);
		startupLoader.start();
	}

	public final void setCredentials(PhoneNumber account, String password) {
		Settings.setPhoneNumber(account);
		Settings.setPassword(password);

		// Credentials are always stored, but a login goes out now only in state -1; otherwise the
		// next doLogin sends them.
		if (state == -1) {
			LoginResponse loginResponse = new LoginResponse(account, password);
			send(loginResponse);
		}
	}

	// 启动保持连接联系人活动
	public final void scheduleKeepAlive() {
		ContactUpdateTask updateTask = new ContactUpdateTask(this);
		Timer timer = new Timer();
		// Each call creates another Timer whose task first runs after 180 s and then every 7200 s.
		timer.schedule(updateTask, (180 * 1000), (7200 * 1000));
	}

	public final boolean send(BlockingRequest request) {
		// Locking on this keeps sequence stamping, pending registration and the write together, so
		// two threads cannot stamp the same sequence.
		synchronized (this) {

			request.setSequence(sendSequence);
			Packet packet = new Packet(request);

			SocketManager socketManager = SocketManager.getInstance();
			// Pending before the write: SendThread may write and the reply come back first. After a
			// failed send the entry stays until the next login clears it.
			MessageDispatcher.getInstance().addPending(request);
			boolean result = socketManager.send(packet);

			if (result) {
				// The byte wraps through negative values, e.g. 127 becomes -128 after the
				// increment.
				sendSequence = (byte) (++sendSequence % 256);
			}

			// Only a NullRecord send decides whether to show the invitation screen.
			if (request instanceof NullRecord) {
				long lastConnectionTime = System.currentTimeMillis();
				long lastSavedTime = Settings.getSavedAt();

				int settings = Settings.getFlags();

				// 距上次时间一天到三十天之间时显示邀请
				if ((settings & 1) == 0) {
					// The invite shows between one and thirty days after the saved time: saved at
					// 0, it shows for times 86400000 to 2592000000 ms, and flag bit 1 then marks
					// it shown.
					if ((lastConnectionTime >= (lastSavedTime + 86400000L))
							&& (lastConnectionTime <= (lastSavedTime + 2592000000L))) {

						boolean dontShowAgain = Settings.isInviteDismissed();

						InviteForm invitationForm = new InviteForm(
								dontShowAgain);
						ScreenNavigator.pushScreen(invitationForm);
						settings |= 1;
					}
				}

				// Flags are written back even when bit 1 was not changed.
				Settings.setFlags(settings);
			}

			return result;
		}
	}

	/**
	 * Skips the sequence, the pending registration and the lock that send uses.
	 */
	public static void sendDirect(Message request) {
		Packet packet = new Packet(request);
		SocketManager socketManager = SocketManager.getInstance();
		socketManager.send(packet);
	}

	public static void dispatch(Packet packet) {
		MessageDispatcher receiver = MessageDispatcher.getInstance();
		receiver.dispatch(packet);
	}

	public final void sendOutbox() {
		// Only one SendWorker runs at a time; a call while it is alive does nothing.
		if ((sendWorker != null) && (sendWorker.isAlive())) {
			return;
		}
		sendWorker = new SendWorker(this);
		sendWorker.start();
	}

	public final void sendBatch(Vector vector) {
		Thread batchWorker = new ContactSaveThread(this, vector);
		// The save thread runs one step below normal priority.
		batchWorker.setPriority(Thread.NORM_PRIORITY - 1);
		batchWorker.start();
	}

	public static void shutdown() {
		IUUMidlet.getMainMenu().refreshTicker();
	}

	public final void notifyUser(boolean force) {
		// SoundPlayer is used only when media is supported and sound data is stored; otherwise the
		// platform info alert sound plays.
		if (Settings.isSoundEnabled()) {
			if (SoundPlayer.isMediaSupported()
					&& Settings.getSoundData() != null) {
				SoundPlayer.playInBackground(Settings.getSoundData(), Settings
						.getSoundTypes());

			} else {
				AlertType.INFO.playSound(IUUMidlet.display);
			}

		}

		// Vibration needs both the vibrate setting and force.
		if (Settings.isVibrateEnabled() && force) {
			VibrateThread vibrateThread = new VibrateThread(this);
			vibrateThread.start();
		}

	}

	public static String encodeContact(ContactEntry entry) {
		return ContactUtils.serializeContact(entry);
	}

	public static void importContact(String data) {
		XmlParser xmlParser = new XmlParser();

		BinaryPage page = null;
		boolean isNew = true;

		try {
			// A parse error is logged and the method returns without touching the contact store.
			xmlParser.parse(new XmlReader(new StringSource(data)));
			page = xmlParser.getRoot();
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}

		String phone = page.getAttributeValue("手机", "").trim();
		String lastName = page.getAttributeValue("姓", "");
		String firstName = page.getAttributeValue("名", "");

		String displayName = lastName + firstName;
		PhoneNumber accountNumber = new PhoneNumber(0L);
		int index = -1;

		// A phone value that fails to parse leaves account 0, which sends the lookup to the name
		// branch.
		if (phone.length() != 0) {
			try {
				accountNumber = new PhoneNumber(phone);
			} catch (Exception exception1) {
			}
		}

		// 检查是否已存在
		if ((accountNumber != null) && (accountNumber.getValue() != 0)) {
			index = ContactStore.findIndexByKey(accountNumber);
			isNew = false;
		} else {
			index = ContactStore.findIndexByName(displayName);
		}

		ContactEntry entry;
		ContactRecord record;

		if (index != -1) {
			entry = ContactStore.getEntry(index);
			record = ContactStore.loadRecord(entry.getRecordId(), entry
					.getStoreName());

			// An entry found by number is renamed to the imported name, while one found by name
			// already matches it.
			if ((!isNew) && (!displayName.equals(entry.getSortKey()))) {
				entry.setSortKey(displayName);
				ContactStore.setEntry(index, entry);
			}
		} else {
			entry = new ContactEntry();
			entry.setSortKey(displayName);
			entry.setAccount(accountNumber);
			entry.setAppUser(false);

			ContactStore.addEntry(entry);
			record = new ContactRecord();
		}

		// Both paths end by filling the record from the raw XML string.
		ContactUtils.fillContact(record, entry, data);
	}

	static boolean isHeartbeat(ConnectionManager manager, TimerTask task) {
		// Identity comparison with the current heartbeat task, which startHeartbeat replaces and
		// disconnect clears.
		return manager.heartbeatTask == task;
	}

	static boolean isReconnecting(ConnectionManager param) {
		return param.reconnecting;
	}

	static void startRetry(ConnectionManager param) {
		Thread connectWorker = new ExpiryCheckThread(param);
		connectWorker.start();
	}

	static boolean markReconnecting(ConnectionManager param, boolean value) {
		param.reconnecting = true;
		return true;
	}

	static Object getLock(ConnectionManager manager) {
		return manager.lock;
	}

	static Thread clearSendWorker(ConnectionManager manager, Thread thread) {
		manager.sendWorker = null;
		return manager.sendWorker;
	}

	static ContactBackupPacket buildContactList(ConnectionManager manager) {
		ContactBackupPacket packet = null;
		Vector records = ContactStore.getRecords();
		// Returns null when the store holds no records.
		if (records.size() == 0) {
			return packet;
		}

		int count = records.size();
		String[] nameList = new String[count];
		String[] prefixList = new String[count];
		String[] phoneList = new String[count];
		String[] emailList = new String[count];
		String[] companyList = new String[count];
		String[] jobList = new String[count];
		String[] addressList = new String[count];
		String[] phone2List = new String[count];
		String[] urlList = new String[count];
		String[] noteList = new String[count];
		String[] dateList = new String[count];
		String[] remarkList = new String[count];

		// Entries are read by index up to the size of the records vector, and each record is
		// reloaded from its store by id and store name.
		for (int i = 0; i < count; i++) {
			ContactEntry contactEntry = ContactStore.getEntry(i);
			int category = contactEntry.getRecordId();
			String label = contactEntry.getStoreName();
			ContactRecord contactRecord = ContactStore.loadRecord(category,
					label);
			// Only fields 1, 2, 3, 5, 7, 8 and 9 are sent; the other five columns are empty
			// strings.
			nameList[i] = contactRecord.getField((byte) 1);
			prefixList[i] = "";
			phoneList[i] = contactRecord.getField((byte) 2);
			emailList[i] = contactRecord.getField((byte) 7);
			companyList[i] = "";
			jobList[i] = "";
			addressList[i] = contactRecord.getField((byte) 8);
			phone2List[i] = contactRecord.getField((byte) 9);
			urlList[i] = "";
			noteList[i] = "";
			dateList[i] = contactRecord.getField((byte) 3);
			remarkList[i] = contactRecord.getField((byte) 5);
		}
		packet = new ContactBackupPacket(nameList, prefixList,
				phoneList, emailList, companyList, jobList, addressList,
				phone2List, urlList, noteList, dateList, remarkList);
		return packet;

	}
}
