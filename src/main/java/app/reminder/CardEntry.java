/*
 * Copies a card holder's number and names from a CardContainer once, at construction, so that
 * entries sort by raw card number and print with the formatted number.
 */
package app.reminder;

import app.card.CardNumbers;
import app.container.CardContainer;

public class CardEntry implements Comparable {

	
private String cardNumber;
private String firstName;
private String surname;

	public CardEntry(CardContainer cardInfo) {
		this.cardNumber = cardInfo.getCardNumber();
		// toString prints "first, surname (number)".
		this.firstName = cardInfo.getFirstName();
		this.surname = cardInfo.getSurname();

	}
	
	public String getCardNumber() {
		return cardNumber;
	}

	@Override
	public String toString () {
		// Properly formatted, full string.
		
		return String.format("%1$s, %2$s (%3$s)", firstName, surname, CardNumbers
				.formatCardNumber(cardNumber));
	}
	
	@Override
	public int compareTo(Object o) {
		// The argument must be a CardEntry, or the cast throws ClassCastException.
		return compareByCardNumber((CardEntry)o);
	}
	
	public int compareByCardNumber (CardEntry o) {
		// The order is plain String order on the unformatted number, so "10" sorts before "9".
		return cardNumber.compareTo(o.getCardNumber());
	}
	
}
