package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the basic types rest on: number parsing, the stream encodings, settings kept in RMS. */
public class BasicTypesTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		Phone.showing(RegisterForm.class); // the app has settled: config (modems) received
		Phone.await("modems", () -> Settings.getModemNumber() != null);
	}

	private static long parse(String s) {
		return new PhoneNumber(s).getValue();
	}

	@Test
	public void phoneNumbersParseAndPrintBack() {
		// prefixes come from the config, as the contact loader reads them
		ConfigStore.writeConfig("prefix", "17951;12593");
		// The loader takes the prefixes from config, so "17951" and "12593" in front of a mobile
		// are dropped below.
		new RecordLoader().run();
		assertEquals(0L, parse(""));
		// Stored as country code then national number: 86 and 13912345678.
		long mobile = 8613912345678L;
		for (String s : new String[] { "13912345678", "+86 139-1234-5678", "008613912345678", "013912345678",
				"1795113912345678", "12593 13912345678" })
			assertEquals(s, mobile, parse(s));
		// The trunk 0 of the area code is dropped: "010-88886666" becomes 86, 10, 88886666.
		assertEquals(861088886666L, parse("010-88886666"));
		// Service numbers and single digits are kept as typed, with country code 0 as shown below.
		assertEquals(10086L, parse("10086"));
		assertEquals(8L, parse("8"));
		for (String s : new String[] { "00", "+", "139*", "99999999999999999999" })
			assertEquals(s, 0L, parse(s)); // text a user can type that is no number
		// Chinese fixed lines print with the trunk 0 again, mobiles print without it, and other
		// countries print with '+'.
		assertEquals("02155556666", new PhoneNumber("021-55556666").toString());
		assertEquals("075512345678", new PhoneNumber("0755-12345678").toString());
		assertEquals("88886666", new PhoneNumber("88886666").toString());
		assertEquals("13912345678", new PhoneNumber(mobile).toString());
		assertEquals("+447911123456", new PhoneNumber(447911123456L).toString());
		assertEquals(86, new PhoneNumber(mobile).getCountryCode());
		assertEquals(44, new PhoneNumber("+447911123456").getCountryCode());
		assertEquals(1, new PhoneNumber("+12125550123").getCountryCode());
		assertEquals(0, new PhoneNumber("10086").getCountryCode());
		// Every value printed and parsed again comes back unchanged.
		for (long v : new long[] { 0, 8, 10086, mobile, 861088886666L, 8601012345678L, 447911123456L, 12125550123L })
			assertEquals(v, parse(new PhoneNumber(v).toString()));
	}

	@Test
	public void streamEncodingsReadBackWhatIsWritten() throws Exception {
		// 40000 chars make 80000 bytes, too long for the 2-byte length, so the 0xFFFF marker and a
		// 4-byte length 80 38 01 00 (80000) follow.
		char[] big = new char[40000];
		Arrays.fill(big, '短');
		String longText = new String(big);
		SchemeDate now = new SchemeDate(new Date());
		Uuid id = Uuid.fromString("07060504-0302-0100-0f0e-0d0c0b0a0908");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StreamIO.writeString(out, "短信");
		StreamIO.writeXorString(out, "a");
		StreamIO.writePhoneNumber(out, new PhoneNumber(8613912345678L));
		StreamIO.writeSchemeDate(out, now);
		byte[] head = out.toByteArray();
		// Strings are UTF-16LE after a 2-byte byte count ("短信" is 4). The XOR string keeps that
		// count, and the phone number is 8 bytes of its long in little-endian.
		assertArrayEquals(new byte[] { 4, 0, (byte) 0xED, 0x77, (byte) 0xE1, 0x4F, 2, 0, (byte) 0xCB, (byte) 0xAA,
				0x4E, 0x7C, 0x2F, (byte) 0x95, (byte) 0xD5, 0x07, 0, 0 }, Arrays.copyOf(head, 18));
		// The date takes the last 4 bytes; they are not compared because they depend on the clock.
		assertEquals(22, head.length);
		StreamIO.writeString(out, longText);
		StreamIO.writeBytes(out, new byte[] { 1, 2, 3 });
		// The empty string is only its length, and reads back as "".
		StreamIO.writeString(out, "");
		byte[] b = out.toByteArray();
		assertArrayEquals(new byte[] { -1, -1, (byte) 0x80, 0x38, 1, 0 }, Arrays.copyOfRange(b, 22, 28));
		ByteArrayInputStream in = new ByteArrayInputStream(b);
		assertEquals("短信", StreamIO.readString(in));
		assertEquals("a", StreamIO.readXorString(in));
		assertEquals(8613912345678L, StreamIO.readPhoneNumber(in).getValue());
		SchemeDate date = StreamIO.readSchemeDate(in);
		assertEquals(now.getSeconds(), date.getSeconds());
		// The decoded date must be within 2 seconds of now.
		assertEquals(System.currentTimeMillis() / 1000, date.getDate().getTime() / 1000, 2);
		assertEquals(longText, StreamIO.readString(in));
		assertArrayEquals(new byte[] { 1, 2, 3 }, StreamIO.readBytes(in));
		assertEquals("", StreamIO.readString(in));
		// Everything written has been consumed.
		assertEquals(-1, in.read());
		byte[] raw = new byte[16];
		// Bytes 0..15 read as a Uuid print with each 8-byte half reversed.
		for (int i = 0; i < 16; i++)
			raw[i] = (byte) i;
		assertEquals(id, StreamIO.readUuid(new ByteArrayInputStream(raw)));
		assertEquals("07060504-0302-0100-0f0e-0d0c0b0a0908", id.toString());
	}

	/** A string whose stream ends before the length it announces: what is there, and no more. */
	@Test
	public void stringsCutShortEndWithTheirStream() {
		// 8 bytes are announced but only 3 are there; the single 'b' is no whole char and is
		// dropped.
		assertEquals("a", StreamIO.readString(new ByteArrayInputStream(new byte[] { 8, 0, 'a', 0, 'b' })));
		assertEquals("a", StreamIO.readXorString(new ByteArrayInputStream(new byte[] { 8, 0, (byte) 0xCB, (byte) 0xAA })));
	}

	@Test
	public void settingsSurviveARestart() throws Exception {
		SchemeDate backup = new SchemeDate(new Date());
		Uuid device = Uuid.fromString("00112233-4455-6677-8899-aabbccddeeff");
		Settings.setPhoneNumber(new PhoneNumber("13912345678"));
		Settings.setPassword("pw");
		Settings.setContactId(-123456789012L);
		Settings.setModems(new String[] { "10657", "10658" });
		Settings.setStartStage(6);
		Settings.setSoundEnabled(false);
		Settings.setSharing(true);
		Settings.setLastBackupTime(backup);
		Settings.setDeviceId(device);
		Settings.setSoundPath("file:///root1/a.mid");
		for (int round = 0; round < 2; round++) {
			if (round == 1) {
				// save() alone writes every value back under the name it is read from
				RecordStore rs = RecordStore.openRecordStore("config", false);
				Vector<String> keys = new Vector<>();
				for (RecordEnumeration e = rs.enumerateRecords(null, null, false); e.hasNextElement();)
					keys.add(StreamIO.readString(new ByteArrayInputStream(e.nextRecord())));
				for (String key : keys)
					ConfigStore.writeConfig(key, "");
				Settings.save();
			}
			// reset reloads every value from RMS.
			Settings.reset();
			assertEquals(8613912345678L, Settings.getPhoneNumber().getValue());
			assertEquals("pw", Settings.getPassword());
			assertEquals(-123456789012L, Settings.getContactId());
			// Only the first modem is read back here.
			assertEquals("10657", Settings.getModemNumber());
			assertEquals(6, Settings.getStartStage());
			assertEquals(false, Settings.isSoundEnabled());
			assertEquals(true, Settings.isSharing());
			assertEquals(backup.getSeconds(), Settings.getLastBackupTime().getSeconds());
			assertEquals(device, Settings.getDeviceId());
			assertEquals("file:///root1/a.mid", Settings.getSoundPath());
		}
		// A null backup time also survives a reload, as null.
		Settings.setLastBackupTime(null);
		Settings.reset();
		assertNull(Settings.getLastBackupTime());
	}

	@Test
	public void settingsWrittenFromTwoThreadsAtOnceAllReadBack() throws Exception {
		// Plain config writes race Settings writes; neither thread's writes may be lost.
		Thread other = new Thread(() -> {
			for (int i = 0; i < 100; i++)
				ConfigStore.writeConfig("other" + i, "o" + i);
		});
		other.start();
		for (int i = 0; i < 100; i++)
			Settings.setPcPassword("pc" + i);
		other.join();
		Settings.reset();
		assertEquals("pc99", Settings.getPcPassword());
		for (int i = 0; i < 100; i++)
			assertEquals("o" + i, ConfigStore.readConfig("other" + i));
	}
}
