package unnamed;

/**
 * A 128-bit id as two longs; on the wire 16 bytes: msb little-endian in bytes 0-7, lsb in 8-15.
 */
public final class Uuid {
	public static final Uuid NIL = new Uuid(0L, 0L);

	private final long msb;
	private final long lsb;

	public Uuid(long msb, long lsb) {
		this.msb = msb;
		this.lsb = lsb;
	}

	public static Uuid fromBytes(byte[] b) {
		long m = 0L;
		long l = 0L;
		// Walking from byte 7 down puts byte 0 in the lowest 8 bits, so bytes 0..15 valued 0..15
		// give msb 0x0706050403020100.
		for (int i = 7; i >= 0; i--) {
			m = (m << 8) | (b[i] & 0xFFL);
			l = (l << 8) | (b[i + 8] & 0xFFL);
		}
		return new Uuid(m, l);
	}

	/** Parses the canonical form "xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx" (dashes optional). */
	public static Uuid fromString(String s) {
		String hex = StringUtil.replaceAll(s.trim(), "-", "");
		if (hex.length() != 32)
			throw new IllegalArgumentException(s);
		return new Uuid(parseHex(hex.substring(0, 16)), parseHex(hex.substring(16)));
	}

	private static long parseHex(String s) {
		// Parsed as two 8-digit halves because Long.parseLong rejects 16 digits above
		// 7fffffffffffffff, while ffffffff fits.
		return (Long.parseLong(s.substring(0, 8), 16) << 32) | Long.parseLong(s.substring(8), 16);
	}

	public long getMostSigBits() {
		return msb;
	}

	public long getLeastSigBits() {
		return lsb;
	}

	public boolean isNil() {
		return msb == 0L && lsb == 0L;
	}

	public boolean equals(Object o) {
		return o instanceof Uuid && ((Uuid) o).msb == msb && ((Uuid) o).lsb == lsb;
	}

	public int hashCode() {
		long x = msb ^ lsb;
		return (int) (x ^ (x >>> 32));
	}

	private static String hex(long v, int digits) {
		// The mask keeps only the wanted digits, e.g. hex(msb >>> 16, 4) prints bits 16-31 of msb.
		String s = Long.toString(v & ((1L << (digits * 4)) - 1), 16);
		while (s.length() < digits)
			s = "0" + s;
		return s;
	}

	public String toString() {
		return hex(msb >>> 32, 8) + "-" + hex(msb >>> 16, 4) + "-" + hex(msb, 4) + "-" + hex(lsb >>> 48, 4)
				+ "-" + hex(lsb, 12);
	}
}
