package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * RC4 stream cipher with Base64 text wrapping, plus a standalone Vector sort.
 */
public class Rc4Cipher {
	private byte[] state;

	/**
	 * Key scheduling. The key must be non-empty, because key[i % 0] throws ArithmeticException.
	 */
	private Rc4Cipher(byte[] key) {
		state = new byte[256];
		for (short i = 0; i < 256; ++i) {
			state[i] = (byte) i;
		}
		int j = 0;
		int len = key.length;
		for (int i = 0; i < 256; ++i) {
			j = j + (state[i] & 0xFF) + (key[i % len] & 0xFF) & 0xFF;
			byte t = state[i];
			state[i] = state[j];
			state[j] = t;
		}
	}

	/**
	 * Each call builds a fresh state, so the keystream restarts for every message. Encrypting and
	 * decrypting are the same XOR.
	 */
	private static byte[] crypt(byte[] key, byte[] data) {
		Rc4Cipher rc4 = new Rc4Cipher(key);
		byte[] input = data;
		Rc4Cipher rc4Crypt = rc4;
		byte[] result = new byte[input.length];
		int i = 0;
		int j = 0;
		int o = 0;
		// input.length - k always equals n, so every index here is simply n.
		for (int n = o, k = input.length - n; k > 0; ++n, k = input.length - n) {
			i = i + 1 & 0xFF;
			j = j + (rc4Crypt.state[i] & 0xFF) & 0xFF;
			byte t = rc4Crypt.state[j];
			rc4Crypt.state[j] = rc4Crypt.state[i];
			rc4Crypt.state[i] = t;
			result[o + (input.length - k)] = (byte) (input[o
					+ (input.length - k)] ^ rc4Crypt.state[((rc4Crypt.state[i] & 0xFF) + (rc4Crypt.state[j] & 0xFF) & 0xFF)]);
		}
		return result;
	}

	/**
	 * UTF-8 bytes are encrypted, then Base64-encoded. Returns "" if UTF-8 is unsupported.
	 */
	public static String encrypt(byte[] key, String inputStr) {
		String outputStr = "";
		try {
			byte[] result = crypt(key, inputStr.getBytes("UTF-8"));
			outputStr = Base64Codec.encode(result, 0, result.length);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return outputStr;
	}

	/**
	 * Any Base64, cipher or charset failure yields "".
	 */
	public static String decrypt(byte[] key, String inputStr) {
		String outputStr = "";
		try {
			byte[] input = Base64Codec.decode(inputStr);
			byte[] result = crypt(key, input);
			outputStr = new String(result, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return outputStr;
	}
	
	/**
	 * Sorts indices p..r inclusive, moving elements that compare greater than the pivot to the
	 * left. An exception is printed and leaves the vector partly sorted.
	 */
	public static void quickSort(final Vector elements, final int p, final int r) {
		try {
			int i = p, j = r;
			if (r > p) {
				OrderedKey mid = (OrderedKey) elements.elementAt((p + r) / 2);
				while (i <= j) {
					while ((i < r)
							&& (((OrderedKey) elements.elementAt(i)).compareTo(mid) > 0))
						i++;
					while ((j > p)
							&& (((OrderedKey) elements.elementAt(j)).compareTo(mid) < 0))
						j--;
					if (i <= j) {
						final OrderedKey temp = (OrderedKey) elements
								.elementAt(i);
						elements.setElementAt(elements.elementAt(j), i);
						elements.setElementAt(temp, j);
						i++;
						j--;
					}
				}
				if (p < j)
					quickSort(elements, p, j);
				if (i < r)
					quickSort(elements, i, r);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
	
	public Rc4Cipher() {
	}
}
