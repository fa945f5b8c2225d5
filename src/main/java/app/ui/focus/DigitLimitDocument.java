package app.ui.focus;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document that holds at most a given number of characters, optionally turning letters into
 * upper case. An insert that would pass the limit is refused as a whole.
 */
public class DigitLimitDocument extends PlainDocument {

	private static final long serialVersionUID = -1862651043458420373L;

	private final int limit;
	private final boolean upperCase;

	public DigitLimitDocument(int limit) {
		this(limit, false);
	}

	public DigitLimitDocument(int limit, boolean upperCase) {
		this.limit = limit;
		this.upperCase = upperCase;
	}

	@Override
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		if (str == null)
			return;
		if (getLength() + str.length() <= limit)
			super.insertString(offs, upperCase ? str.toUpperCase() : str, a);
	}
}
