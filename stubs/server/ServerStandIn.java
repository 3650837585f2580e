/*
 * Stands in for the messaging service the app talks to: the TCP service of Packet/PacketReceiver, the HTTP
 * sign-up hosts (answered as an HTTP proxy), and the modem that receives the registration SMS (read from the
 * SMS carrier stand-in's file). Its codec is its own, written from the framing and StreamIO's encodings.
 *
 * Protocol convention: frame [u8 0][u16 id][u8 flags][u16 len | FFFF + u32 len][payload][00], little-endian.
 * The header id is the request type, flags the client's sequence byte; a reply echoes both and its payload is
 * the bare reply body. Push: id 322 with the server's own sequence byte; the client's ack echoes both (00 00 ok).
 * Bodies (i64 number, i32 date = seconds since 1950, String = len in bytes + UTF-16LE, Xor = String ^ 0xAAAA):
 *   0 heartbeat      | -                                    | -
 *   1 login          | i64 number, String password          | i16 status (0 ok, 1 refused), u32 latest version
 *   2 login info     | String info (a number or contact id) | i64 number, String password (only when found)
 *   3 change PC pwd  | String old, String new               | i16 status (0 ok, 1 wrong old password)
 *   6 card record    | -                                    | i32 0
 *   7 server time    | -                                    | i32 date
 *   8 client config  | u8 client type                       | len n, n x String modem, 4 x String: the first
 *                    |                                      |   the special accounts, "key,name,number;..."
 *                    |                                      |   (SERVICE: customer service), the others ""
 *   9 contact id     | i64 contact id                       | i64 number, String password (only when bound)
 * 321 send message   | len n, n x i64, i32 date, u8 kind, String text, len m, m x (u8 kind, bytes)
 *                    |   -> i16 0, len n, n x i8 (0 user: delivered or queued, -1 no user)
 * 322 push           | 16 bytes id, i64 sender, i32 date, u8 kind, String text, len m, m x (u8, bytes) -> ack i16
 * 353 invite         | len n, n x i64                       | len n, n x i16 (-1 already a user, 0 not)
 * 416 card info      | u8 share, 10 x String (fields 1,3..11), bytes, String, u8 shareChange | i16 0
 * 418 cards          | i32 since, len n, n x i64            | i32 date, len m, m x (i64, u8 shared, String f1,f3,
 *                    |   f4,f5,f6,f9,f7,f10,f8, bytes, String f11, String f11); own card first, others shared
 * 419 users?         | len n, n x i64                       | len n, n x i8 (1 user, 0 not)
 * 449 backup         | len n, n x Xor                       | i16 0, i32 date
 * 450 restore        | -                                    | i16 status (0 backup exists, 1 none), len n, n x Xor
 * 451 backup date    | -                                    | i32 date (0 none)
 * 452 address book   | len n, n x 12 x String               | i16 0
 */
package server;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

public final class ServerStandIn {
	static final Object L = new Object();
	static final String[] MODEMS = System.getProperty("iuu.modem", "10660000").split(",");
	static final long VERSION = version(System.getProperty("iuu.version", "0.0.0").split("\\."));
	static final String DATA = System.getProperty("iuu.data");
	static final String SERVICE = "service,iUU客服,13000000000"; // a user, whose messages wait here
	static final long SERVICE_NUMBER = 8613000000000L;
	static final File SMS = new File(System.getProperty("iuu.sms.file",
			System.getProperty("java.io.tmpdir") + "/iuu-sms.txt"));
	static final Random RND = new Random();

	static final class User { long number; String password, pcPassword; }
	static final class Card { boolean shared; long date; String[] f = new String[12]; byte[] photo = new byte[0]; String extra = ""; }
	static final class Backup { long date; List<String> items = new ArrayList<>(); }
	static final class Waiting { String id; byte[] body; }

	static final Map<Long, User> users = new LinkedHashMap<>();
	static final Map<Long, Long> binds = new LinkedHashMap<>();
	static final Map<Long, Card> cards = new LinkedHashMap<>();
	static final Map<Long, Backup> backups = new LinkedHashMap<>();
	static final Map<Long, List<Waiting>> waiting = new LinkedHashMap<>();
	static final List<long[]> invitations = new ArrayList<>();
	static final Map<Long, List<String[]>> books = new LinkedHashMap<>();
	static final Map<String, String> devices = new LinkedHashMap<>(), installs = new LinkedHashMap<>();
	static final Map<Long, Conn> online = new HashMap<>();
	static long smsOffset = -1;

	public static void main(String[] args) throws Exception {
		load();
		if (!users.containsKey(SERVICE_NUMBER)) {
			User service = new User();
			service.number = SERVICE_NUMBER;
			service.password = String.format("%06d", RND.nextInt(1000000));
			service.pcPassword = "";
			users.put(SERVICE_NUMBER, service);
		}
		int port = Integer.getInteger("iuu.port", 7070), httpPort = Integer.getInteger("iuu.httpPort", 7071);
		ServerSocket tcp = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		ServerSocket http = new ServerSocket(httpPort, 50, InetAddress.getLoopbackAddress());
		log("listening: tcp " + port + ", http proxy " + httpPort + ", modem " + String.join(",", MODEMS)
				+ ", sms file " + SMS + (DATA != null ? ", data " + DATA : ""));
		thread(() -> accept(http, true));
		thread(ServerStandIn::tailSms);
		accept(tcp, false);
	}

	static void thread(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	static void accept(ServerSocket ss, boolean http) {
		while (true) {
			try {
				Socket s = ss.accept();
				thread(http ? () -> http(s) : new Conn(s));
			} catch (IOException e) {
				log("accept: " + e);
			}
		}
	}

	/** "major.minor.build" as the wire's uint32: major in the top byte, minor in the next, build in the low 16 bits. */
	static long version(String[] v) {
		return Long.parseLong(v[0]) << 24 | Long.parseLong(v[1]) << 16 | Long.parseLong(v[2]);
	}

	static void log(String s) { System.out.println("[server] " + s); }

	static long now() { return (System.currentTimeMillis() / 1000 + 631152000L) & 0xFFFFFFFFL; }

	/** A number as written to the int64 of the wire: country code and digits, home country 86 (+86 13800000000 is
	 * 8613800000000); "+" or "00" starts an international number; fewer than 7 digits (service codes, "8") stay. */
	static long num(String s) {
		String d = s.replaceAll("[ ()-]", "");
		if (d.startsWith("+")) d = d.substring(1);
		else if (d.startsWith("00")) d = d.substring(2);
		else {
			if (d.length() > 1 && d.charAt(0) == '0') d = d.substring(1);
			if (d.length() >= 7) d = "86" + d;
		}
		return d.matches("[0-9]{1,18}") ? Long.parseLong(d) : 0;
	}

	static boolean isModem(String to) {
		for (String m : MODEMS)
			if (num(m) != 0 && num(m) == num(to)) return true;
		return false;
	}

	/** Creates the user of the number (password generated) if new, and binds the contact id to it. */
	static User register(long number, long contactId) {
		User u = users.get(number);
		if (u == null) {
			u = new User();
			u.number = number;
			u.password = String.format("%06d", RND.nextInt(1000000));
			u.pcPassword = "";
			users.put(number, u);
			log("new user " + number);
		}
		binds.put(contactId, number);
		log("contact id 0x" + Long.toHexString(contactId) + " bound to " + number);
		save();
		return u;
	}

	// ---- codec ----

	static final class In {
		final byte[] b;
		int p;

		In(byte[] b) { this.b = b; }

		int u8() {
			if (p >= b.length) throw new IllegalArgumentException("body ends at byte " + p);
			return b[p++] & 0xFF;
		}
		int u16() { return u8() | u8() << 8; }

		int i32() { return u16() | u16() << 16; }
		long i64() { return (i32() & 0xFFFFFFFFL) | (long) i32() << 32; }

		/** A length, checked against the bytes left given the least size of one item. */
		int len(int itemSize) {
			long n = u16();
			if (n == 0xFFFF) n = i32() & 0xFFFFFFFFL;
			if (n * itemSize > b.length - p)
				throw new IllegalArgumentException("length " + n + " at byte " + p + " exceeds the body");
			return (int) n;
		}
		byte[] bytes() {
			int n = len(1);
			p += n;
			return Arrays.copyOfRange(b, p - n, p);
		}
		String str(int xor) {
			int n = len(1);
			if ((n & 1) != 0) throw new IllegalArgumentException("odd string length " + n);
			char[] c = new char[n / 2];
			for (int i = 0; i < c.length; i++) c[i] = (char) (u16() ^ xor);
			return new String(c);
		}
		long[] numbers() {
			long[] r = new long[len(8)];
			for (int i = 0; i < r.length; i++) r[i] = i64();
			return r;
		}
	}

	static final class Out extends ByteArrayOutputStream {

		Out u8(int v) {
			write(v);
			return this;
		}
		Out u16(int v) { return u8(v).u8(v >> 8); }

		Out i32(long v) { return u16((int) v).u16((int) (v >> 16)); }
		Out i64(long v) { return i32(v).i32(v >> 32); }

		Out len(long n) { return n >= 65535 ? u16(0xFFFF).i32(n) : u16((int) n); }
		Out str(String s, int xor) {
			len(s.length() * 2L);
			for (int i = 0; i < s.length(); i++) u16(s.charAt(i) ^ xor);
			return this;
		}
		Out bytes(byte[] v) {
			len(v.length);
			write(v, 0, v.length);
			return this;
		}
	}

	// ---- one TCP client ----

	static final class Conn implements Runnable {
		final Socket s;
		OutputStream out;
		long user;
		int seq;
		final Map<Integer, Waiting> pushed = new HashMap<>();

		Conn(Socket s) { this.s = s; }

		public void run() {
			log("client connected " + s.getRemoteSocketAddress());
			try (DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()))) {
				out = new BufferedOutputStream(s.getOutputStream());
				int type;
				while ((type = in.read()) != -1) {
					if (type != 0) throw new IOException("frame type " + type);
					int id = Short.reverseBytes(in.readShort()) & 0xFFFF, flags = in.readUnsignedByte();
					long len = Short.reverseBytes(in.readShort()) & 0xFFFF;
					if (len == 0xFFFF) len = Integer.reverseBytes(in.readInt()) & 0xFFFFFFFFL;
					if (len > 0x1FFFFFF) throw new IOException("bad frame length " + len);
					byte[] payload = new byte[(int) len];
					in.readFully(payload);
					if (in.read() != 0) throw new IOException("frame without trailing 00 (id " + id + ")");
					synchronized (L) {
						try {
							handle(id, flags, new In(payload));
						} catch (RuntimeException e) {
							log("type " + id + ": bad body (" + e.getMessage() + "), no reply; body " + hex(payload));
						}
					}
				}
			} catch (IOException e) {
				log("client " + s.getRemoteSocketAddress() + ": " + e);
			} finally {
				synchronized (L) {
					if (user != 0 && online.get(user) == this) online.remove(user);
				}
				try { s.close(); } catch (IOException e) { }
				log("client gone " + s.getRemoteSocketAddress() + (user != 0 ? " (" + user + ")" : ""));
			}
		}

		void send(int id, int flags, Out body) {
			byte[] p = body.toByteArray();
			Out f = new Out().u8(0).u16(id).u8(flags).len(p.length);
			f.write(p, 0, p.length);
			f.u8(0);
			try {
				synchronized (this) {
					f.writeTo(out);
					out.flush();
				}
			} catch (IOException e) {
				log("write to " + s.getRemoteSocketAddress() + ": " + e);
			}
		}

		void push(Waiting w) {
			seq = (seq + 1) & 0xFF;
			pushed.put(seq, w);
			Out o = new Out();
			o.write(w.body, 0, w.body.length);
			send(322, seq, o);
		}

		void handle(int id, int flags, In in) {
			Out r = new Out();
			User u = users.get(user);
			switch (id) {
			case 0:
				break;
			case 1: {
				long number = in.i64();
				String password = in.str(0);
				end(in, id);
				User v = users.get(number);
				// The unregistered login ("8"/"8888") is refused too: the client stays at state -1 and registers.
				boolean ok = v != null && v.password.equals(password);
				if (user != 0 && online.get(user) == this) online.remove(user);
				user = ok ? number : 0;
				log("login " + number + (ok ? " ok" : " refused"));
				send(id, flags, r.u16(ok ? 0 : 1).i32(VERSION));
				if (user != 0) {
					online.put(user, this);
					for (Waiting w : waiting.getOrDefault(user, Collections.emptyList())) push(w);
				}
				return;
			}
			case 2: {
				String info = in.str(0).trim();
				end(in, id);
				long number = num(info), raw = contactId(info);
				if (!users.containsKey(number)) number = users.containsKey(raw) ? raw : binds.getOrDefault(raw, 0L);
				if (number == 0) {
					log("login info '" + info + "' matches no user: no reply");
					return;
				}
				r.i64(number).str(users.get(number).password, 0);
				break;
			}
			case 3: {
				String old = in.str(0), pwd = in.str(0);
				end(in, id);
				boolean ok = u != null && u.pcPassword.equals(old);
				if (ok) {
					u.pcPassword = pwd;
					save();
				}
				log("PC password change for " + user + (ok ? " ok" : " refused"));
				r.u16(ok ? 0 : 1);
				break;
			}
			case 6:
				r.i32(0);
				break;
			case 7:
				r.i32(now());
				break;
			case 8:
				in.u8();
				end(in, id);
				r.len(MODEMS.length);
				for (String m : MODEMS) r.str(m.trim(), 0);
				r.str(SERVICE, 0).str("", 0).str("", 0).str("", 0);
				break;
			case 9: {
				long cid = in.i64();
				end(in, id);
				Long number = binds.get(cid);
				if (number == null) {
					log("contact id 0x" + Long.toHexString(cid) + " not bound yet: no reply");
					return;
				}
				r.i64(number).str(users.get(number).password, 0);
				break;
			}
			case 321: {
				long[] to = in.numbers();
				long date = in.i32() & 0xFFFFFFFFL;
				int kind = in.u8();
				String text = in.str(0);
				int m = in.len(3);
				int[] kinds = new int[m];
				byte[][] parts = new byte[m][];
				for (int i = 0; i < m; i++) {
					kinds[i] = in.u8();
					parts[i] = in.bytes();
				}
				end(in, id);
				if (u == null) {
					log("send from a connection without a user refused");
					r.u16(1).len(0);
					break;
				}
				r.u16(0).len(to.length);
				Set<Long> done = new HashSet<>();
				for (long t : to) {
					boolean isUser = users.containsKey(t);
					r.u8(isUser ? 0 : -1);
					if (!isUser || !done.add(t)) continue;
					Waiting w = new Waiting();
					byte[] uuid = new byte[16];
					RND.nextBytes(uuid);
					uuid[0] |= 1;
					w.id = hex(uuid);
					Out b = new Out();
					b.write(uuid, 0, 16);
					b.i64(user).i32(date).u8(kind).str(text, 0).len(m);
					for (int i = 0; i < m; i++) b.u8(kinds[i]).bytes(parts[i]);
					w.body = b.toByteArray();
					waiting.computeIfAbsent(t, k -> new ArrayList<>()).add(w);
					Conn c = online.get(t);
					log("message kind " + kind + " from " + user + " to " + t + (c != null ? ": pushed" : ": queued"));
					if (c != null) c.push(w);
				}
				for (long t : to)
					if (!users.containsKey(t)) log("message from " + user + " to " + t + ": no user, left to the carrier SMS");
				save();
				break;
			}
			case 322: {
				Waiting w = pushed.remove(flags);
				int status = in.u16();
				if (w == null) return;
				if (status == 0) {
					for (List<Waiting> l : waiting.values()) l.remove(w);
					waiting.values().removeIf(List::isEmpty);
					save();
				}
				log("push " + w.id + " to " + user + (status == 0 ? " acknowledged" : " refused, kept"));
				return;
			}
			case 353: {
				long[] nums = in.numbers();
				end(in, id);
				r.len(nums.length);
				for (long n : nums) {
					boolean isUser = users.containsKey(n);
					r.u16(isUser ? -1 : 0);
					if (!isUser && user != 0) invitations.add(new long[] { user, n, now() });
				}
				save();
				break;
			}
			case 416: {
				boolean share = in.u8() != 0;
				String[] f = new String[12];
				f[2] = "";
				for (int i = 1; i < 12; i++)
					if (i != 2) f[i] = in.str(0);
				byte[] photo = in.bytes();
				String extra = in.str(0);
				boolean shareChange = in.u8() != 0;
				end(in, id);
				if (u == null) {
					r.u16(1);
					break;
				}
				Card c = cards.computeIfAbsent(user, k -> new Card());
				if (c.shared != share || !Arrays.equals(c.f, f) || !Arrays.equals(c.photo, photo) || !extra.equals(c.extra))
					c.date = now();
				c.shared = share;
				c.f = f;
				c.photo = photo;
				c.extra = extra;
				log("card of " + user + " saved, " + (share ? "shared" : "not shared") + (shareChange ? " (share changed)" : ""));
				save();
				r.u16(0);
				break;
			}
			case 418: {
				long since = in.i32() & 0xFFFFFFFFL;
				long[] nums = in.numbers();
				end(in, id);
				List<Long> list = new ArrayList<>();
				for (long n : nums)
					if (n == user && cards.containsKey(n) && !list.contains(n)) list.add(0, n);
				for (long n : nums) {
					Card c = cards.get(n);
					if (n != user && c != null && c.shared && c.date > since && !list.contains(n)) list.add(n);
				}
				r.i32(now()).len(list.size());
				for (long n : list) {
					Card c = cards.get(n);
					r.i64(n).u8(c.shared ? 1 : 0);
					for (int i : new int[] { 1, 3, 4, 5, 6, 9, 7, 10, 8 }) r.str(c.f[i], 0);
					r.bytes(c.photo).str(c.f[11], 0).str(c.f[11], 0);
				}
				break;
			}
			case 419: {
				long[] nums = in.numbers();
				end(in, id);
				r.len(nums.length);
				for (long n : nums) r.u8(users.containsKey(n) ? 1 : 0);
				break;
			}
			case 449: {
				int n = in.len(2);
				Backup b = new Backup();
				for (int i = 0; i < n; i++) b.items.add(in.str(0xAAAA));
				end(in, id);
				if (u == null) {
					r.u16(1).i32(0);
					break;
				}
				b.date = now();
				backups.put(user, b);
				log("backup of " + user + ": " + n + " contacts");
				save();
				r.u16(0).i32(b.date);
				break;
			}
			case 450: {
				end(in, id);
				Backup b = backups.get(user);
				r.u16(b == null ? 1 : 0).len(b == null ? 0 : b.items.size());
				if (b != null)
					for (String x : b.items) r.str(x, 0xAAAA);
				log("restore for " + user + ": " + (b == null ? "no backup" : b.items.size() + " contacts"));
				break;
			}
			case 451:
				end(in, id);
				r.i32(backups.containsKey(user) ? backups.get(user).date : 0);
				break;
			case 452: {
				int n = in.len(24);
				List<String[]> book = new ArrayList<>();
				for (int i = 0; i < n; i++) {
					String[] c = new String[12];
					for (int j = 0; j < 12; j++) c[j] = in.str(0);
					book.add(c);
				}
				end(in, id);
				if (u == null) {
					r.u16(1);
					break;
				}
				books.put(user, book);
				log("address book of " + user + ": " + n + " contacts");
				save();
				r.u16(0);
				break;
			}
			default:
				log("unknown type " + id + ": no reply; body " + hex(in.b));
				return;
			}
			send(id, flags, r);
		}
	}

	static void end(In in, int id) {
		if (in.p != in.b.length)
			throw new IllegalArgumentException((in.b.length - in.p) + " bytes left over after the body of type " + id);
	}

	static long contactId(String s) {
		try {
			return s.startsWith("0x") ? Long.parseUnsignedLong(s.substring(2), 16) : Long.parseLong(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length && i < 64; i++) sb.append(String.format("%02x", b[i]));
		return b.length > 64 ? sb + "..." : sb.toString();
	}

	// ---- the modem: the SMS carrier stand-in's file ----

	static void tailSms() {
		synchronized (L) {
			if (smsOffset < 0) smsOffset = SMS.length();
		}
		while (true) {
			try {
				Thread.sleep(300);
				long size = SMS.length();
				synchronized (L) {
					if (size < smsOffset) smsOffset = 0;
					if (size == smsOffset) continue;
					byte[] b = new byte[(int) (size - smsOffset)];
					try (RandomAccessFile f = new RandomAccessFile(SMS, "r")) {
						f.seek(smsOffset);
						f.readFully(b);
					}
					int end = b.length;
					while (end > 0 && b[end - 1] != '\n') end--;
					if (end == 0) continue;
					smsOffset += end;
					for (String line : new String(b, 0, end, StandardCharsets.UTF_8).split("\n")) {
						String[] p = line.split("\t", -1);
						if (p.length == 3) sms(p[0], p[1], unescape(p[2]));
					}
					save();
				}
			} catch (Exception e) {
				log("sms file: " + e);
			}
		}
	}

	static void sms(String from, String to, String text) {
		if (isModem(to) && text.trim().startsWith("0x") && contactId(text.trim()) != 0 && num(from) != 0) {
			log("registration SMS from " + from);
			register(num(from), contactId(text.trim()));
		} else
			log("carrier SMS from " + from + " to " + to + (isModem(to) ? " (modem, not an id)" : "") + ": " + text);
	}

	static String escape(String s) {
		return s == null ? "" : s.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r");
	}

	static String unescape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				c = s.charAt(++i);
				c = c == 't' ? '\t' : c == 'n' ? '\n' : c == 'r' ? '\r' : c;
			}
			sb.append(c);
		}
		return sb.toString();
	}

	// ---- HTTP, as a proxy for signup.example, api.example, platform.example ----

	static void http(Socket s) {
		try (Socket sock = s) {
			InputStream in = new BufferedInputStream(sock.getInputStream());
			String[] req = line(in).split(" ");
			int length = 0;
			for (String h; !(h = line(in)).isEmpty();)
				if (h.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(h.substring(15).trim());
			byte[] body = new byte[length];
			new DataInputStream(in).readFully(body);
			String target = req.length > 1 ? req[1] : "/";
			if (target.startsWith("http://"))
				target = target.indexOf('/', 7) < 0 ? "/" : target.substring(target.indexOf('/', 7));
			String path = target.split("\\?")[0];
			String json;
			synchronized (L) {
				json = route(path.split("/"), new String(body, StandardCharsets.UTF_8));
			}
			log("http " + req[0] + " " + (req.length > 1 ? req[1] : "") + " -> " + (json == null ? "404" : json));
			byte[] out = (json == null ? "not found" : json).getBytes(StandardCharsets.UTF_8);
			OutputStream o = sock.getOutputStream();
			o.write(((json == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK")
					+ "\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: " + out.length
					+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			o.write(out);
			o.flush();
		} catch (Exception e) {
			log("http: " + e);
		}
	}

	static String line(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int c; (c = in.read()) != '\n';) {
			if (c < 0) throw new EOFException();
			if (c != '\r') sb.append((char) c);
		}
		return sb.toString();
	}

	static String route(String[] p, String body) {
		String path = String.join("/", p);
		if (path.equals("/phoneusers/SignUp/AvailableApproaches"))
			return "{\"AvailableApproaches\":[\"SpToClientSms\",\"ClientToModemSms\"]}";
		if (path.equals("/Devices/Query")) {
			String nativeId = jsonString(body, "DeviceNativeId");
			String d = devices.computeIfAbsent(nativeId, k -> UUID.randomUUID().toString());
			save();
			return "{\"DeviceId\":\"" + d + "\"}";
		}
		if (path.equals("/ClientInstallations/Add")) {
			String i = UUID.randomUUID().toString();
			installs.put(i, jsonString(body, "DeviceId"));
			save();
			return "{\"ClientInstallationId\":\"" + i + "\"}";
		}
		if (p.length == 7 && path.startsWith("/phoneusers/SignUp/SubmitPhoneNumber/")) {
			long number = num(p[4]), cid = contactId(p[5]);
			int digits = Long.toString(number).length();
			if (!p[4].matches("\\+?[0-9]+") || digits < 7 || digits > 15) return "{\"Code\":-1}";
			if (cid == 0) {
				log("sign-up of " + number + " without a contact id ('" + p[5] + "')");
				return "{\"Code\":-2}";
			}
			register(number, cid);
			return "{\"Code\":0}";
		}
		if (p.length >= 5 && path.startsWith("/phoneusers/SignUp/SubmitVerificationCode/"))
			return "{\"Code\":" + (users.containsKey(num(p[4])) ? 0 : -1) + "}";
		return null;
	}

	static String jsonString(String json, String key) {
		int i = json.indexOf("\"" + key + "\"");
		if (i < 0) return "";
		i = json.indexOf(':', i) + 1;
		while (i < json.length() && json.charAt(i) == ' ') i++;
		if (i >= json.length() || json.charAt(i) != '"') return json.substring(i).split("[,}]")[0].trim();
		return json.substring(i + 1, json.indexOf('"', i + 1));
	}

	// ---- the data file: one record a line, fields tab-separated and escaped as the SMS file ----

	static void save() {
		if (DATA == null) return;
		StringBuilder sb = new StringBuilder();
		rec(sb, "sms", smsOffset);
		for (User u : users.values()) rec(sb, "user", u.number, u.password, u.pcPassword);
		binds.forEach((k, v) -> rec(sb, "bind", k, v));
		cards.forEach((k, c) -> {
			List<Object> l = new ArrayList<>(Arrays.asList("card", k, c.shared ? 1 : 0, c.date));
			l.addAll(Arrays.asList(c.f).subList(1, 12));
			l.add(Base64.getEncoder().encodeToString(c.photo));
			l.add(c.extra);
			rec(sb, l.toArray());
		});
		backups.forEach((k, b) -> {
			List<Object> l = new ArrayList<>(Arrays.asList("backup", k, b.date));
			l.addAll(b.items);
			rec(sb, l.toArray());
		});
		waiting.forEach((k, l) -> l.forEach(w -> rec(sb, "wait", k, w.id, Base64.getEncoder().encodeToString(w.body))));
		for (long[] i : invitations) rec(sb, "invite", i[0], i[1], i[2]);
		books.forEach((k, l) -> l.forEach(c -> {
			List<Object> r = new ArrayList<>(Arrays.asList("book", k));
			r.addAll(Arrays.asList(c));
			rec(sb, r.toArray());
		}));
		devices.forEach((k, v) -> rec(sb, "device", k, v));
		installs.forEach((k, v) -> rec(sb, "install", k, v));
		try {
			Path tmp = Paths.get(DATA + ".tmp");
			Files.write(tmp, sb.toString().getBytes(StandardCharsets.UTF_8));
			Files.move(tmp, Paths.get(DATA), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			log("save " + DATA + ": " + e);
		}
	}

	static void rec(StringBuilder sb, Object... f) {
		for (int i = 0; i < f.length; i++) sb.append(i > 0 ? "\t" : "").append(escape(String.valueOf(f[i])));
		sb.append('\n');
	}

	static void load() throws IOException {
		if (DATA == null || !new File(DATA).exists()) return;
		for (String line : Files.readAllLines(Paths.get(DATA), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t", -1);
			for (int i = 0; i < f.length; i++) f[i] = unescape(f[i]);
			switch (f[0]) {
			case "sms":
				smsOffset = Long.parseLong(f[1]);
				break;
			case "user":
				User u = new User();
				u.number = Long.parseLong(f[1]);
				u.password = f[2];
				u.pcPassword = f[3];
				users.put(u.number, u);
				break;
			case "bind":
				binds.put(Long.parseLong(f[1]), Long.parseLong(f[2]));
				break;
			case "card":
				Card c = new Card();
				c.shared = f[2].equals("1");
				c.date = Long.parseLong(f[3]);
				System.arraycopy(f, 4, c.f, 1, 11);
				c.photo = Base64.getDecoder().decode(f[15]);
				c.extra = f[16];
				cards.put(Long.parseLong(f[1]), c);
				break;
			case "backup":
				Backup b = new Backup();
				b.date = Long.parseLong(f[2]);
				b.items.addAll(Arrays.asList(f).subList(3, f.length));
				backups.put(Long.parseLong(f[1]), b);
				break;
			case "wait":
				Waiting w = new Waiting();
				w.id = f[2];
				w.body = Base64.getDecoder().decode(f[3]);
				waiting.computeIfAbsent(Long.parseLong(f[1]), k -> new ArrayList<>()).add(w);
				break;
			case "invite":
				invitations.add(new long[] { Long.parseLong(f[1]), Long.parseLong(f[2]), Long.parseLong(f[3]) });
				break;
			case "book":
				books.computeIfAbsent(Long.parseLong(f[1]), k -> new ArrayList<>()).add(Arrays.copyOfRange(f, 2, 14));
				break;
			case "device":
				devices.put(f[1], f[2]);
				break;
			case "install":
				installs.put(f[1], f[2]);
				break;
			}
		}
		log("loaded " + DATA + ": " + users.size() + " users");
	}
}
