package reader;

/**
 * Stand-in for the tachograph data-file library (outside code): a card file that cannot be read.
 */
public class ReaderException extends Exception {

	private static final long serialVersionUID = 1L;

	public ReaderException(String message, Throwable cause) {
		super(message, cause);
	}
}
