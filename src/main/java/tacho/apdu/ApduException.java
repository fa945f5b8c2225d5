package tacho.apdu;

/**
 * A failed card command. The error code is the card's status word, or -1 when the card could
 * not be reached at all.
 */
public class ApduException extends Exception {
	private static final long serialVersionUID = 1L;
	private short errorCode = -1;

	public ApduException(Throwable cause) {
		super(cause.getMessage(), cause);
	}

	public ApduException(String message, short errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public short getErrorCode() {
		return errorCode;
	}
}
