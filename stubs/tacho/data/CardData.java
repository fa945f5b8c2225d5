package tacho.data;

import java.util.HashMap;

import decoding.DecodingException;
import tacho.records.ApplicationIdentification;
import tacho.records.CalibrationFile;

/**
 * Stand-in for the tachograph data-file library (outside code): a card download as made by
 * tacho.parser.CardDataFactory. load() indexes the data elements; only the application
 * identification (0x0501), the identification (0x0520) and the calibration (0x050A, empty
 * when the card has none) are served.
 */
public class CardData {
	private static final byte[] NO_CALIBRATION = {0x05, 0x0A, 0, 0, 3, 0, 0, 0};
	private byte[] image;
	private HashMap<Integer, Integer> elements = new HashMap<Integer, Integer>();

	public CardData(byte[] image) {
		this.image = image;
	}

	public void load() throws DecodingException {
		int pos = 0;
		while (pos + 5 <= image.length) {
			int fid = ((image[pos] & 0xFF) << 8) | (image[pos + 1] & 0xFF);
			if (image[pos + 2] == 0 && !elements.containsKey(fid)) {
				elements.put(fid, pos);
			}
			pos += 5 + length(pos);
		}
		if (pos != image.length || !elements.containsKey(0x0501)) {
			throw new DecodingException("No card download");
		}
	}

	private int length(int pos) {
		return ((image[pos + 3] & 0xFF) << 8) | (image[pos + 4] & 0xFF);
	}

	private byte[] element(int fid, boolean withHeader) {
		Integer pos = elements.get(fid);
		if (pos == null) {
			return null;
		}
		int skip = withHeader ? 0 : 5;
		byte[] ret = new byte[5 + length(pos) - skip];
		System.arraycopy(image, pos + skip, ret, 0, ret.length);
		return ret;
	}

	public ApplicationIdentification getApplicationIdentification() {
		return new ApplicationIdentification(element(0x0501, false));
	}

	public byte[] getIdentification() {
		return element(0x0520, false);
	}

	public CalibrationFile getCalibration() {
		byte[] data = element(0x050A, false);
		return new CalibrationFile(data != null ? data : new byte[3]);
	}

	/**
	 * The calibration element with its 5-byte header: the records start at byte 8.
	 */
	public byte[] getCalibrationData() {
		byte[] data = element(0x050A, true);
		return data != null ? data : NO_CALIBRATION.clone();
	}
}
