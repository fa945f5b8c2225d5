package download.speed;

import java.util.Arrays;

/**
 * Stand-in for the tachograph data-file library (outside code): the detailed speed part of a
 * vehicle unit download, with the signed block as the download holds it (2-byte header, data,
 * signature 128).
 */
public class DetailedSpeedBlock {

	private final SpeedBlock[] speedBlocks;
	private final byte[] data;

	public DetailedSpeedBlock(String[] lines, byte[] data) {
		speedBlocks = new SpeedBlock[lines.length];
		for (int i = 0; i < lines.length; i++) {
			speedBlocks[i] = new SpeedBlock(lines[i]);
		}
		this.data = data;
	}

	public SpeedBlock[] getSpeedBlocks() {
		return speedBlocks;
	}

	public byte[] getData() {
		return data;
	}

	/**
	 * The last 128 bytes of the block, empty when it is shorter.
	 */
	public byte[] getSignature() {
		return data.length < 128 ? new byte[0] : Arrays.copyOfRange(data, data.length - 128, data.length);
	}
}
