package app.card.ef;

/**
 * The identification file (EF Identification) of a card: the card number, with its replacement
 * and renewal index as the last two characters.
 */
public class EfIdentification
{
	private final String cardNumber;

	public EfIdentification(String cardNumber)
	{
		this.cardNumber = cardNumber;
	}

	public String getCardNumber()
	{
		return cardNumber;
	}
}
