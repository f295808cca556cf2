/*
 * Static helpers that read and write big-endian integers in byte arrays and format bytes as hex
 * text or as dotted IPv4 form; the index-based helpers do no range checks of their own.
 */
package unnamed;

import java.util.Arrays;

/**
 * Net utility methods
 */
public final class NetBytes {

	public static String toHex(final byte[] value, final String delim) {
		return toHexRange(value, 0, value.length, delim);
	}

	public static String toHexRange(final byte[] value,
	                                final int off,
	                                final int len,
	                                final String delim) {
		// Each byte takes four characters (0x and two hex digits) plus the delimiter and a space,
		// so this capacity covers the whole output.
		final StringBuilder str = new StringBuilder(len * (5 + delim.length()));
		final int end = off + len;
		for(int i = off; i < end; i++) {
			final String temp = Integer.toHexString(value[i] & 0xFF).toUpperCase();
			// Single hex digits are padded, so {0x0A, 0xFF} with delimiter "," gives "0x0A, 0xFF".
			str.append("0x").append(temp.length() < 2 ? "0" : "").append(temp);
			if (i < end - 1) {
				str.append(delim).append(" ");
			}
		}
		return str.toString();
	}

	public static String formatIpv4Bytes(final byte[] bytes, final int off) {
		final StringBuilder str = new StringBuilder(32);
		for(int i = off, l = off + 4; i < l; i++) {
			str.append(0xFF & bytes[i]);
			if (i < l - 1) {
				str.append(".");
			}
		}
		return str.toString();
	}

	public static String formatIpv4(final int ip) {
		final StringBuilder str = new StringBuilder(32);
		for(int i = 0; i < 4; i++) {
			// Shifts of 24, 16, 8 and 0 emit the bytes most significant first; the mask drops the
			// sign bits left by the arithmetic shift.
			str.append((ip >> 24 - 8 * i) & 0xFF);
			if (i < 3) {
				str.append(".");
			}
		}
		return str.toString();
	}

	public static int readUnsignedShort(final byte[] b, final int off) {
		// Masking each byte stops sign extension: {0x12, 0x34} gives 0x1234, and {0xFF, 0xFF}
		// gives 65535 rather than -1.
		return ((b[off] & 0xFF) << 8) + (b[off + 1] & 0xFF);
	}

	/**
	 * The first byte lands in the sign bit, so a first byte of 0x80 or more yields a negative int.
	 */
	public static int readInt(final byte[] b, final int off) {
		return
		    ((b[off]     & 0xFF) << 24) +
		    ((b[off + 1] & 0xFF) << 16) +
		    ((b[off + 2] & 0xFF) << 8) +
		    (b[off + 3] & 0xFF);
	}

	public static void writeUnsignedShort(final byte[] b, final int off, final int value) {
		// Big-endian, the counterpart of readUnsignedShort.
		b[off] = (byte) (value >> 8);
		b[off + 1] = (byte) value;
	}

	public static byte[] readBytes(final byte[] b, final int off, final int len) {
		// A copy of the range.
		return Arrays.copyOfRange(b, off, off + len);
	}

	public static byte[] readMacAddress(final byte[] b, final int off) {
		// Returns a zero-filled address; the bytes are not read.
		return new byte[6];
	}

	private NetBytes() {
		// no-op
	}

}
