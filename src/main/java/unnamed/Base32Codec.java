package unnamed;

/** Base32 (RFC 4648 alphabet) without padding: 8 bytes give 13 characters. */
public final class Base32Codec {
	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

	public static String encode(byte[] data) {
		StringBuffer sb = new StringBuffer();
		int bits = 0;
		int count = 0;
		for (int i = 0; i < data.length; i++) {
			bits = (bits << 8) | (data[i] & 0xFF);
			count += 8;
			while (count >= 5) {
				count -= 5;
				sb.append(ALPHABET.charAt((bits >>> count) & 0x1F));
			}
		}
		if (count > 0)
			sb.append(ALPHABET.charAt((bits << (5 - count)) & 0x1F));
		return sb.toString();
	}
}
