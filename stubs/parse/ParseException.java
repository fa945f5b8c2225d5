package parse;

/**
 * Stand-in for the tachograph data-file library (outside code): a card record that cannot be
 * decoded.
 */
public class ParseException extends Exception {
	private static final long serialVersionUID = 1L;

	public ParseException(String message) {
		super(message);
	}
}
