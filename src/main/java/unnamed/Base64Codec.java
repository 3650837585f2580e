package unnamed;

import java.io.ByteArrayOutputStream;

/** Base64 (RFC 4648 alphabet, '=' padding). */
public final class Base64Codec {
	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	public static String encode(byte[] data, int offset, int length) {
		StringBuffer sb = new StringBuffer();
		for (int i = offset; i < offset + length; i += 3) {
			int n = Math.min(3, offset + length - i);
			int bits = (data[i] & 0xFF) << 16;
			if (n > 1)
				bits |= (data[i + 1] & 0xFF) << 8;
			if (n > 2)
				bits |= data[i + 2] & 0xFF;
			for (int k = 0; k < 4; k++)
				sb.append(k <= n ? ALPHABET.charAt((bits >>> (18 - 6 * k)) & 0x3F) : '=');
		}
		return sb.toString();
	}

	/** Characters outside the alphabet (line breaks, padding) are skipped. */
	public static byte[] decode(String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int bits = 0;
		int count = 0;
		for (int i = 0; i < text.length(); i++) {
			int v = ALPHABET.indexOf(text.charAt(i));
			if (v < 0)
				continue;
			bits = (bits << 6) | v;
			count += 6;
			if (count >= 8) {
				count -= 8;
				out.write((bits >>> count) & 0xFF);
			}
		}
		return out.toByteArray();
	}
}
