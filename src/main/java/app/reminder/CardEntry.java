package app.reminder;

import app.card.CardNumbers;
import app.container.CardContainer;

/**
 * Entries order by the raw, unformatted card number as a string, not by holder name.
 */
public class CardEntry implements Comparable {

	
private String cardNumber;
private String holderName;
private String issuer;

	public CardEntry(CardContainer cardInfo) {
		this.cardNumber = cardInfo.getCardNumber();
		// holderName takes the first name and issuer the surname, so toString prints "first,
		// surname (number)".
		this.holderName = cardInfo.getFirstName();
		this.issuer = cardInfo.getSurname();

	}
	
	public String getCardNumber() {
		return cardNumber;
	}

	@Override
	public String toString () {
		// Properly formatted, full string.
		
		return String.format("%1$s, %2$s (%3$s)", holderName, issuer, CardNumbers
				.formatCardNumber(cardNumber));
	}
	
	@Override
	public int compareTo(Object o) {
		// Comparing with a non-CardEntry throws ClassCastException.
		return compareByCardNumber((CardEntry)o);
	}
	
	public int compareByCardNumber (CardEntry o) {
		return cardNumber.compareTo(o.getCardNumber());
	}
	
}
