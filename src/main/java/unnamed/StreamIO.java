package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Little-endian binary read/write helpers. An instance also carries a key, value and owner.
 */
public class StreamIO {
	public StreamIO() {
	}

	/**
	 * End of stream reads as (byte) -1. Only an IOException becomes an Error.
	 */
	public static final byte readByte(final InputStream inputStream) {
		try {
			return (byte) inputStream.read();
		} catch (final IOException e) {
		}
		throw new Error("Error in deserialize.");
	}

	public static final void writeByte(final OutputStream outputStream,
			final byte ret) {
		try {
			outputStream.write(ret);
			return;
		} catch (final IOException e) {
		}
		throw new Error("Error in serialize.");
	}

	/**
	 * Four bytes, lowest first. An IOException returns the bytes gathered so far.
	 */
	public static final int readInt(final InputStream inputStream) {
		int ret = 0;
		try {
			ret = inputStream.read();
			for (int i = 1; i < 4; i++) {
				ret |= inputStream.read() << i * 8;
			}
		} catch (final IOException e) {
		}
		return ret;
	}

	private static long readLong(final InputStream inputStream) {
		long ret = 0L;
		try {
			ret = inputStream.read();
			for (int i = 1; i < 8; i++) {
				ret |= (long) inputStream.read() << i * 8;
			}
		} catch (final IOException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Two bytes, lowest first. For example, 34 12 gives 0x1234.
	 */
	public static final int readUShort(final InputStream inputStream) {
		int ret = 0;
		try {
			ret = inputStream.read();
			ret |= inputStream.read() << 8;
		} catch (final IOException e) {
		}
		return ret;
	}

	/**
	 * Same layout as readUShort, narrowed to short. For example, FF FF gives -1.
	 */
	public static final short readShort(final InputStream inputStream) {
		short ret = 0;
		try {
			ret = (short) inputStream.read();
			ret |= inputStream.read() << 8;
		} catch (final IOException e) {
		}
		return ret;
	}

	public static final long readUInt(final InputStream inputStream) {
		long ret = 0L;
		try {
			ret = inputStream.read();
			for (int i = 1; i < 4; i++) {
				ret |= inputStream.read() << i * 8;
			}
		} catch (final IOException e) {
		}
		return ret;
	}

	public static final PhoneNumber readPhoneNumber(final InputStream inputStream) {
		return new PhoneNumber(readLong(inputStream));
	}

	/**
	 * A non-positive length gives an empty array. A stream that ends early gives fewer bytes than
	 * the prefix.
	 */
	public static final byte[] readBytes(final InputStream inputStream) {
		final int length = (int) readLength(inputStream);
		if (length <= 0) {
			return new byte[0];
		}
		// Grow the result as bytes arrive instead of trusting the prefix.
		final byte[] buffer = new byte[Math.min(length, 4096)];
		final ByteArrayOutputStream out = new ByteArrayOutputStream(
				buffer.length);
		int remaining = length;
		try {
			while (remaining > 0) {
				final int n = inputStream.read(buffer, 0,
						Math.min(remaining, buffer.length));
				if (n < 0) {
					break;
				}
				out.write(buffer, 0, n);
				remaining -= n;
			}
		} catch (final IOException e) {
			throw new Error("Error in deserialize.");
		}
		return out.toByteArray();
	}

	/**
	 * An odd byte count drops its last byte. For example, 5 >>> 1 = 2 chars, and the fifth byte
	 * stays in the stream.
	 */
	public static final String readString(final InputStream inputStream) {
		// The length prefix counts bytes; each char takes two.
		final long length = readLength(inputStream) >>> 1;
		if (length == 0) {
			return "";
		}
		final StringBuffer sb = new StringBuffer();
		// A stream that ends early ends the string (readUShort gives a negative value there).
		for (int i = 0, c; i < length && (c = readUShort(inputStream)) >= 0; i++) {
			sb.append((char) c);
		}
		return sb.toString();
	}

	/**
	 * Must mirror writeXorString: XOR with 0xAAAA undoes itself.
	 */
	public static final String readXorString(final InputStream inputStream) {
		final long length = readLength(inputStream);
		if (length == 0) {
			return "";
		}
		final long len = length >>> 1;
		final StringBuffer sb = new StringBuffer();
		for (int i = 0, c; i < len && (c = readUShort(inputStream)) >= 0; i++) {
			// Each char is masked with 0xAAAA; a stream that ends early ends the string.
			sb.append((char) ((char) c ^ 0xAAAA));
		}
		return sb.toString();
	}

	/**
	 * Stored as a 32-bit seconds value, the same as writeSchemeDate writes.
	 */
	public static final SchemeDate readSchemeDate(final InputStream inputStream) {
		return new SchemeDate(readInt(inputStream));
	}

	public static final void writeSchemeDate(final OutputStream outputStream,
			final SchemeDate timestamp) {
		writeInt(outputStream, timestamp.getSeconds());
	}

	public static final VersionNumber readVersionNumber(final InputStream inputStream) {
		return new VersionNumber((int) readUInt(inputStream));
	}

	public static final long readLength(final InputStream inputStream) {
		// 0xFFFF marks that a 32-bit length follows.
		long length = readUShort(inputStream);
		if (length == 65535L) {
			length = readUInt(inputStream);
		}
		return length;
	}

	public static final SmsSender readSmsSender(final InputStream inputStream) {
		return new SmsSender(readInt(inputStream));
	}

	/**
	 * An IOException yields Uuid(0, 0) instead of throwing.
	 */
	public static final Uuid readUuid(final InputStream inputStream) {
		try {
			final byte[] la = new byte[16];
			inputStream.read(la, 0, la.length);
			return Uuid.fromBytes(la);
		} catch (final IOException e) {
			e.printStackTrace();
		}
		return new Uuid(0L, 0L);
	}

	/**
	 * Eight bytes, lowest first, matching readLong and readPhoneNumber.
	 */
	public static final void writeLong(final OutputStream outputStream,
			final long value) {
		try {
			long temp = value;
			for (int i = 0; i < 8; i++) {
				outputStream.write((byte) (temp & 0xFF));
				temp >>>= 8;
			}
		} catch (final IOException e) {
		}
	}

	/**
	 * Low byte first, matching readUShort.
	 */
	private static void writeChar(final OutputStream outputStream,
			final char value) {
		try {
			outputStream.write((byte) value);
			outputStream.write((byte) (value >>> 8) & 0xFF);
		} catch (final IOException e) {
		}
	}

	/**
	 * The prefix counts bytes, not chars. For example, "ab" is 04 00 61 00 62 00.
	 */
	public static final void writeString(final OutputStream outputStream,
			final String value) {
		writeLength(outputStream, value.length() << 1);
		for (int i = 0; i < value.length(); i++) {
			writeChar(outputStream, value.charAt(i));
		}
	}

	public static final void writeBytes(final OutputStream outputStream,
			final byte[] value) {
		writeLength(outputStream, value.length);
		for (int i = 0; i < value.length; i++) {
			writeByte(outputStream, value[i]);
		}
	}

	public static final void writeXorString(final OutputStream outputStream,
			final String value) {
		writeLength(outputStream, value.length() << 1);
		for (int i = 0; i < value.length(); i++) {
			writeChar(outputStream, (char) (value.charAt(i) ^ 0xAAAA));
		}
	}

	/**
	 * IOExceptions are dropped silently here, unlike writeByte which throws Error.
	 */
	public static final void writeInt(final OutputStream outputStream,
			final int value) {
		try {
			int temp = value;
			for (int i = 0; i < 4; i++) {
				outputStream.write((byte) temp);
				temp >>>= 8;
			}
		} catch (final IOException e) {
		}
	}

	/**
	 * 65535 itself takes the long form because it is the marker. For example, 70000 becomes FF FF
	 * 70 11 01 00.
	 */
	public static final void writeLength(final OutputStream outputStream,
			final long value) {
		if (value >= 65535L) {
			try {
				outputStream.write(255);
				outputStream.write(255);
				writeInt(outputStream, (int) value);
			} catch (final IOException e) {
			}
		} else {
			writeUShort((int) value, outputStream);
		}
	}

	public static final void writePhoneNumber(final OutputStream outputStream,
			final PhoneNumber value) {
		writeLong(outputStream, value.getValue());
	}

	/**
	 * Takes the value first and the stream second, the reverse of the other writers.
	 */
	private static void writeUShort(final int value,
			final OutputStream outputStream) {
		try {
			outputStream.write((byte) value & 0xFF);
			outputStream.write((byte) (value >>> 8) & 0xFF);
		} catch (final IOException e) {
		}
	}
	private String key;
	private String value;
	private PhoneNumber owner;

	public StreamIO(final String key, final String value,
			final PhoneNumber owner) {
		this.key = key;
		this.value = value;
		this.owner = owner;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public PhoneNumber getOwner() {
		return owner;
	}
}
