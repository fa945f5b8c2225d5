package tacho.apdu;

/**
 * A short command APDU: header, optional data, optional expected length (0 means "as many as
 * there are", up to 256).
 */
public class ApduCommand {
	private byte[] header;
	private byte[] data = null;
	private int le = -1;

	public ApduCommand(byte cla, byte ins, byte p1, byte p2) {
		header = new byte[] {cla, ins, p1, p2};
	}

	public ApduCommand(byte cla, byte ins, byte p1, byte p2, int le) {
		this(cla, ins, p1, p2);
		this.le = le;
	}

	public ApduCommand(byte cla, byte ins, byte p1, byte p2, byte[] data) {
		this(cla, ins, p1, p2);
		this.data = data.clone();
	}

	public byte[] getBytes() {
		int length = 4 + (data != null ? 1 + data.length : 0) + (le >= 0 ? 1 : 0);
		byte[] ret = new byte[length];
		System.arraycopy(header, 0, ret, 0, 4);
		if (data != null) {
			ret[4] = (byte) data.length;
			System.arraycopy(data, 0, ret, 5, data.length);
		}
		if (le >= 0) {
			ret[length - 1] = (byte) le;
		}
		return ret;
	}
}
