package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import com.lanriza.IUUMidlet;

/**
 * The settings, one value per name, kept in the ConfigStore key/value store "config". Setters
 * write their key at once; save() writes them all, reset() reads them all again.
 */
public final class Settings {
	/**
	 * Colours are 0xRRGGBB.
	 */
	public static final int backgroundColor = 0xFFFFFF;
	public static final int textColor = 0x000000;
	public static final int highlightColor = 0x3399FF;
	public static final int highlightTextColor = 0xFFFFFF;
	public static final int maxImageWidth = 176;

	private static final Settings instance = new Settings();
	private static PhoneNumber phoneNumber;
	private static String password;
	private static String pcPassword;
	private static long contactId;
	private static long savedAt;
	private static String[] modems;
	private static String registrationStatus;
	private static int startStage;
	private static String message;
	private static int flags;
	private static boolean inviteDismissed;
	private static boolean sharing;
	private static boolean autoUpdate;
	private static SchemeDate lastBackupTime;
	private static boolean soundEnabled;
	private static boolean vibrateEnabled;
	private static String soundPath;
	private static Uuid installationId;
	private static Uuid deviceId;
	private static String loginInfo;
	private static StreamIO[] members;

	static {
		// Values load on first use of the class. Until reset, they reflect the store as it was
		// then.
		load();
	}

	private static String get(String key, String def) {
		String v = ConfigStore.readConfig(key);
		// An empty stored value counts as missing and yields the default, so "" can never be read
		// back as a value.
		return v.length() == 0 ? def : v;
	}

	private static long getLong(String key, long def) {
		try {
			// A value that does not parse as a long also yields the default.
			return Long.parseLong(get(key, Long.toString(def)));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static void put(String key, String value) {
		// null is stored as "", which the next load reads as the default.
		ConfigStore.writeConfig(key, value == null ? "" : value);
	}

	private static void put(String key, long value) {
		put(key, Long.toString(value));
	}

	private static void put(String key, boolean value) {
		// Booleans are stored as "y" or "n". Any stored value other than "y" reads as false.
		put(key, value ? "y" : "n");
	}

	private static String join(String[] list) {
		StringBuffer sb = new StringBuffer();
		// Items are joined with ";" and split on ";" at load, so an item holding ";" comes back as
		// two.
		for (int i = 0; list != null && i < list.length; i++)
			sb.append(i > 0 ? ";" : "").append(list[i]);
		return sb.toString();
	}

	private static Uuid uuid(String s) {
		// "" stands for NIL here, matching save, which writes "" for a nil id.
		return s.length() == 0 ? Uuid.NIL : Uuid.fromString(s);
	}

	private static void load() {
		phoneNumber = new PhoneNumber(get("phonenum", ""));
		String p = get("password", "");
		// A stored "" comes back as null, the unregistered state.
		password = p.length() == 0 ? null : p;
		pcPassword = get("pcpassword", "");
		contactId = getLong("contactid", 0L);
		savedAt = getLong("savedat", 0L);
		String m = get("modems", "");
		modems = m.length() == 0 ? new String[0] : StringUtil.split(m, ';');
		// With no stored stage the app starts at 3.
		startStage = (int) getLong("stage", 3L);
		message = get("message", "");
		flags = (int) getLong("flags", 0L);
		inviteDismissed = get("invitedismissed", "n").equals("y");
		sharing = get("sharing", "n").equals("y");
		autoUpdate = get("autoupdate", "y").equals("y");
		long backup = getLong("lastbackup", 0L);
		// 0 means no backup is known and gives null.
		lastBackupTime = backup == 0L ? null : new SchemeDate((int) backup);
		soundEnabled = get("sound", "y").equals("y");
		vibrateEnabled = get("vibrate", "y").equals("y");
		soundPath = get("soundpath", "");
		installationId = uuid(get("installationid", ""));
		deviceId = uuid(get("deviceid", ""));
		loginInfo = get("logininfo", "");
		// Members are written only by setMembers, never by save.
		members = MessageStore.parseMembers(get("members", ""));
	}

	public static Settings getInstance() {
		return instance;
	}

	/** Re-reads every value from the store (before each login). */
	public static void reset() {
		load();
	}

	public static void save() {
		// The number is saved in its display form and parsed again at load. "13800000000" at home
		// code 86 comes back as 8613800000000. registrationStatus and loginInfo are never written
		// here.
		put("phonenum", phoneNumber.toString());
		put("password", password);
		put("pcpassword", pcPassword);
		put("contactid", contactId);
		put("savedat", savedAt);
		put("modems", join(modems));
		put("stage", startStage);
		put("message", message);
		put("flags", flags);
		put("invitedismissed", inviteDismissed);
		put("sharing", sharing);
		put("autoupdate", autoUpdate);
		put("lastbackup", lastBackupTime == null ? 0L : lastBackupTime.getSeconds());
		put("sound", soundEnabled);
		put("vibrate", vibrateEnabled);
		put("soundpath", soundPath);
		put("installationid", installationId.isNil() ? "" : installationId.toString());
		put("deviceid", deviceId.isNil() ? "" : deviceId.toString());
	}

	/** The logged-in session, null while not logged in: then messages with parts go by carrier SMS. */
	public static Object getSession() {
		// Any state of 0 or more means logged in. The singleton serves only as a non-null token.
		return ConnectionManager.getInstance().getState() >= 0 ? instance : null;
	}

	/** The own number; value 0 while unregistered. */
	public static PhoneNumber getPhoneNumber() {
		return phoneNumber;
	}

	public static void setPhoneNumber(PhoneNumber number) {
		phoneNumber = number;
		put("phonenum", number.toString());
	}

	/** null while unregistered (the login then uses "8"/"8888"). */
	public static String getPassword() {
		return password;
	}

	public static void setPassword(String value) {
		password = value;
		put("password", value);
	}

	/** The password for logging in from a PC; "" until one is set. */
	public static String getPcPassword() {
		return pcPassword;
	}

	public static void setPcPassword(String value) {
		pcPassword = value;
		put("pcpassword", value);
	}

	/** The generated client id (0 = none yet). */
	public static long getContactId() {
		return contactId;
	}

	public static void setContactId(long id) {
		contactId = id;
		put("contactid", id);
	}

	/** When the identity was stored (ms); the invitation shows 1 to 30 days later. */
	public static long getSavedAt() {
		return savedAt;
	}

	public static void setSavedAt(long time) {
		savedAt = time;
		put("savedat", time);
	}

	public static void setModems(String[] list) {
		modems = list == null ? new String[0] : list;
		put("modems", join(modems));
	}

	/** The modem number the registration SMS goes to, null when none is known. */
	public static String getModemNumber() {
		// Only the first listed modem is used.
		return modems.length == 0 ? null : modems[0];
	}

	/** "8" while registering. */
	public static String getRegistrationStatus() {
		return registrationStatus;
	}

	public static void setRegistrationStatus(String status) {
		// Kept in memory only. load and save leave it as it is.
		registrationStatus = status;
	}

	/** The registration SMS has gone out: registering. */
	public static void markRegistered() {
		setRegistrationStatus("8");
	}

	/** IUUMidlet stage to resume at start (3 = choose a registration method). */
	public static int getStartStage() {
		return startStage;
	}

	public static void setStartStage(int stage) {
		startStage = stage;
		put("stage", stage);
	}

	public static void saveMessage(String text) {
		message = text;
		put("message", text);
	}

	public static String loadMessage() {
		return message;
	}

	/** Bit 0: the invitation has been shown. */
	public static int getFlags() {
		return flags;
	}

	public static void setFlags(int value) {
		flags = value;
		put("flags", value);
	}

	public static boolean isInviteDismissed() {
		return inviteDismissed;
	}

	public static void setInviteDismissed(boolean value) {
		inviteDismissed = value;
		put("invitedismissed", value);
	}

	public static String getInviteText() {
		return "我正在用iUU免费发短信、看联系人名片,推荐你也来试试!";
	}

	/** [0] ends a plain SMS, [1] one whose message has voice or pictures. */
	public static String[] getTemplates() {
		return new String[] { "[iUU短信]", "[请用iUU查看全文]" };
	}

	public static String getSignature() {
		return "(iUU短信)";
	}

	/** Put before the Base32 sender code at the end of an SMS. */
	public static String getPrefix() {
		return "iUU ID:";
	}

	/** Special accounts: key, display name, number. */
	public static StreamIO[] getMembers() {
		return members;
	}

	public static void setMembers(String list) {
		members = MessageStore.parseMembers(list);
		put("members", list);
	}

	public static StreamIO getRecord(int index) {
		return members[index];
	}

	/** The service account (first member), null when none. */
	public static StreamIO getOwnContact() {
		return members.length == 0 ? null : members[0];
	}

	/** Seconds. */
	public static int getKeepAliveInterval() {
		return 60;
	}

	/** Milliseconds. */
	public static long getReconnectDelay() {
		return 5000L;
	}

	public static String getDeviceModel() {
		String s = System.getProperty("microedition.platform");
		return s == null ? "" : s;
	}

	public static String getDeviceNativeId() {
		// The client id in hex, e.g. 255 gives "ff".
		return Long.toString(contactId, 16);
	}

	public static VersionNumber getVersion() {
		// With no MIDlet instance or no MIDlet-Version property, "1.0.0" is used.
		String s = IUUMidlet.getInstance() == null ? null : IUUMidlet.getInstance().getAppProperty("MIDlet-Version");
		String[] parts = StringUtil.split(s == null ? "1.0.0" : s.trim(), '.');
		int v = 0;
		for (int i = 0; i < 3; i++) {
			int n = 0;
			try {
				n = i < parts.length ? Integer.parseInt(parts[i]) : 0;
			} catch (NumberFormatException e) {
			}
			// Major goes in bits 24 to 31, minor in 16 to 23 and patch in the low 16 bits, so
			// "1.2.3" gives 0x01020003. Missing or non-numeric parts count as 0, and a major above
			// 255 loses its high bits.
			v |= i == 2 ? n & 0xFFFF : (n & 0xFF) << (i == 0 ? 24 : 16);
		}
		return new VersionNumber(v);
	}

	public static String[] getImageFileFilter() {
		return new String[] { "jpg", "jpeg", "png", "gif", "bmp" };
	}

	public static boolean isSharing() {
		return sharing;
	}

	public static void setSharing(boolean value) {
		sharing = value;
		put("sharing", value);
	}

	public static boolean isAutoUpdateEnabled() {
		return autoUpdate;
	}

	public static void setAutoUpdate(boolean value) {
		autoUpdate = value;
		put("autoupdate", value);
	}

	/** null when no backup is known. */
	public static SchemeDate getLastBackupTime() {
		return lastBackupTime;
	}

	/** A date of 0 (the server's "no backup") is none. */
	public static void setLastBackupTime(SchemeDate date) {
		// A date of 0 clears the value in memory and writes 0, so the next load also gives null.
		lastBackupTime = date == null || date.getSeconds() == 0 ? null : date;
		put("lastbackup", date == null ? 0L : date.getSeconds());
	}

	public static boolean isSoundEnabled() {
		return soundEnabled;
	}

	public static void setSoundEnabled(boolean value) {
		soundEnabled = value;
		put("sound", value);
	}

	public static boolean isVibrateEnabled() {
		return vibrateEnabled;
	}

	public static void setVibrateEnabled(boolean value) {
		vibrateEnabled = value;
		put("vibrate", value);
	}

	/** The SMS tone file URL; "" = the default sound. */
	public static String getSoundPath() {
		return soundPath;
	}

	public static void setSoundPath(String path) {
		soundPath = path == null ? "" : path;
		put("soundpath", soundPath);
	}

	/** The tone's bytes (the file, or the resource /iUUSound.mid), null when unreadable. */
	public static byte[] getSoundData() {
		FileConnection file = null;
		try {
			InputStream in;
			if (soundPath.length() == 0) {
				in = Settings.class.getResourceAsStream("/iUUSound.mid");
			} else {
				file = (FileConnection) Connector.open(soundPath, Connector.READ);
				in = file.openInputStream();
			}
			// A resource that is not found comes back as null and yields null.
			if (in == null)
				return null;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			// The loop stops at the end of the stream, when read returns -1.
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		} finally {
			// The file connection is closed even when reading fails.
			try {
				if (file != null)
					file.close();
			} catch (Exception e) {
			}
		}
	}

	/** MIME types for the tone, by its file extension. */
	public static String[] getSoundTypes() {
		int dot = soundPath.lastIndexOf('.');
		// A path with no dot, including the default "", is typed as "mid" like the built-in tone.
		return SoundPlayer.getMimeTypes(dot < 0 ? "mid" : soundPath.substring(dot + 1));
	}

	/** Player locator used when the tone cannot be played. */
	public static String getFallbackSound() {
		return "device://tone";
	}

	public static Uuid getInstallationId() {
		return installationId;
	}

	public static void setInstallationId(Uuid id) {
		installationId = id == null ? Uuid.NIL : id;
		put("installationid", installationId.isNil() ? "" : installationId.toString());
	}

	public static Uuid getDeviceId() {
		return deviceId;
	}

	public static void setDeviceId(Uuid id) {
		deviceId = id == null ? Uuid.NIL : id;
		put("deviceid", deviceId.isNil() ? "" : deviceId.toString());
	}

	/** Saved login for LoginRequest; "" = none. */
	public static String getLoginInfo() {
		return loginInfo;
	}
}
