package data;

/**
 * Stand-in for the tachograph data-file library (outside code): a part of a download that cannot
 * be read; the base of the card and vehicle unit data exceptions.
 */
public class DataException extends Exception {

	private static final long serialVersionUID = 1L;

	public DataException(String message) {
		super(message);
	}
}
