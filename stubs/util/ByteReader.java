package util;

/**
 * Stand-in for the tachograph data-file library (outside code): reads numbers from download data.
 */
public class ByteReader {

	/**
	 * The unsigned big-endian number of length bytes at the position.
	 */
	public static int readInt(byte[] data, int position, int length) {
		int ret = 0;
		for (int i = 0; i < length; i++) {
			ret = (ret << 8) | (data[position + i] & 0xFF);
		}
		return ret;
	}
}
