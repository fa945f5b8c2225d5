package decoding;

/**
 * Stand-in for the tachograph data-file library (outside code): card data that cannot be decoded.
 */
public class DecodingException extends Exception {

	private static final long serialVersionUID = 1L;

	public DecodingException(String message) {
		super(message);
	}
}
