package unnamed;

/**
 * A client version as one int (uint32 on the wire): major in the top byte, minor in the next,
 * build in the low 16 bits; printed "major.minor.build".
 */
public final class VersionNumber {
	private final int value;

	public VersionNumber(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public String toString() {
		// The unsigned shift keeps a major of 128 or more positive; 0x0102000A prints "1.2.10".
		return (value >>> 24) + "." + ((value >>> 16) & 0xFF) + "." + (value & 0xFFFF);
	}
}
