package tacho.apdu;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The ISO 7816-4 commands the card code uses, sent through an ApduTransport. Every answer other
 * than 9000 becomes an ApduException carrying the status word.
 */
public abstract class CardSession {
	private static final int CHUNK = 0xC8;
	private ApduTransport transport;

	public CardSession(ApduTransport transport) {
		this.transport = transport;
	}

	/**
	 * The 24-byte key (three-key DES) for authenticate(), or null for a card without one.
	 */
	protected abstract byte[] getKey();

	public ApduResponse send(ApduCommand command) throws ApduException {
		byte[] raw = transport.transmit(command.getBytes());
		if (raw == null || raw.length < 2) {
			throw new ApduException("No answer from card", (short) -1);
		}
		ApduResponse response = new ApduResponse(raw);
		if (response.getStatusWord() != (short) 0x9000) {
			throw new ApduException(String.format("Card answered %04X", response.getStatusWord() & 0xffff),
					response.getStatusWord());
		}
		return response;
	}

	public void selectFile(byte p1, byte p2, int fid) throws ApduException {
		send(new ApduCommand((byte) 0, (byte) 0xA4, p1, p2, new byte[] {(byte) (fid >> 8), (byte) fid}));
	}

	/**
	 * Reads length bytes of the selected file in chunks. A length of 0 reads the file in one
	 * command with Le 00, so the card returns as much as the file holds (up to 256 bytes).
	 */
	public byte[] readBinary(int offset, int length) throws ApduException {
		if (length == 0) {
			return send(new ApduCommand((byte) 0, (byte) 0xB0, (byte) (offset >> 8), (byte) offset, 0)).getData();
		}
		byte[] ret = new byte[length];
		for (int pos = 0; pos < length; pos += CHUNK) {
			int le = Math.min(CHUNK, length - pos);
			int at = offset + pos;
			byte[] chunk = send(new ApduCommand((byte) 0, (byte) 0xB0, (byte) (at >> 8), (byte) at, le)).getData();
			if (chunk.length != le) {
				throw new ApduException("Short read at offset " + at, (short) -1);
			}
			System.arraycopy(chunk, 0, ret, pos, le);
		}
		return ret;
	}

	public void updateBinary(int offset, byte[] data) throws ApduException {
		for (int pos = 0; pos < data.length; pos += CHUNK) {
			byte[] chunk = new byte[Math.min(CHUNK, data.length - pos)];
			System.arraycopy(data, pos, chunk, 0, chunk.length);
			int at = offset + pos;
			send(new ApduCommand((byte) 0, (byte) 0xD6, (byte) (at >> 8), (byte) at, chunk));
		}
	}

	/**
	 * Proves the key to the card: GET CHALLENGE, then EXTERNAL AUTHENTICATE with the challenge
	 * enciphered under getKey() (DESede/ECB).
	 */
	public void authenticate() throws ApduException {
		byte[] key = getKey();
		if (key == null) {
			throw new ApduException("No key for authentication", (short) -1);
		}
		byte[] challenge = send(new ApduCommand((byte) 0, (byte) 0x84, (byte) 0, (byte) 0, 8)).getData();
		byte[] cryptogram;
		try {
			Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
			cryptogram = cipher.doFinal(challenge);
		} catch (GeneralSecurityException e) {
			throw new ApduException(e);
		}
		try {
			send(new ApduCommand((byte) 0, (byte) 0x82, (byte) 0, (byte) 0, cryptogram));
		} catch (ApduException e) {
			throw new ApduException("Card refused the authentication", e.getErrorCode());
		}
	}
}
