package tacho.apdu;

/**
 * A response APDU: data followed by the status word SW1 SW2.
 */
public class ApduResponse {
	private byte[] data;
	private short statusWord;

	public ApduResponse(byte[] response) {
		data = new byte[response.length - 2];
		System.arraycopy(response, 0, data, 0, data.length);
		statusWord = (short) (((response[response.length - 2] & 0xff) << 8) | (response[response.length - 1] & 0xff));
	}

	public byte[] getData() {
		return data.clone();
	}

	public short getStatusWord() {
		return statusWord;
	}
}
