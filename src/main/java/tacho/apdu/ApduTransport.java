package tacho.apdu;

/**
 * Sends one command APDU to a card and returns the whole response, data followed by the two
 * status bytes.
 */
public interface ApduTransport {
	public byte[] transmit(byte[] command) throws ApduException;
}
