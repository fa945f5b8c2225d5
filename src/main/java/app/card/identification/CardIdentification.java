package app.card.identification;

/**
 * The identification of a card: its 14-character number, replacement index and renewal index.
 */
public class CardIdentification
{
	private final String cardNumber;
	private final String replacementIndex;
	private final String renewalIndex;

	public CardIdentification(String cardNumber, String replacementIndex, String renewalIndex)
	{
		this.cardNumber = cardNumber;
		this.replacementIndex = replacementIndex;
		this.renewalIndex = renewalIndex;
	}

	public String getCardNumber()
	{
		return cardNumber;
	}

	public String getReplacementIndex()
	{
		return replacementIndex;
	}

	public String getRenewalIndex()
	{
		return renewalIndex;
	}
}
