package errors;

import data.DataException;

/**
 * Stand-in for the tachograph data-file library (outside code): a file of a card download that
 * cannot be read.
 */
public class CardDataException extends DataException {

	private static final long serialVersionUID = 1L;

	public CardDataException(String message) {
		super(message);
	}
}
