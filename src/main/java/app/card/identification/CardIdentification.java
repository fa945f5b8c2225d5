package app.card.identification;

/**
 * The identification of a tachograph (driver or workshop) card: issuing nation, the 16-character
 * card number, whose last two characters are its replacement and renewal index, issuing
 * authority, issue, validity begin and expiry date in seconds, and the holder's names and birth
 * date (BCD yyyymmdd, 0 when the card holds none).
 */
public class CardIdentification
{
	private final int issuingMemberState;
	private final String cardNumber;
	private final String issuingAuthority;
	private final long issueDate;
	private final long validityBegin;
	private final long expiryDate;
	private final String holderSurname;
	private final String holderFirstNames;
	private final long birthDate;

	public CardIdentification(int issuingMemberState, String cardNumber, String issuingAuthority, long issueDate,
			long validityBegin, long expiryDate, String holderSurname, String holderFirstNames, long birthDate)
	{
		this.issuingMemberState = issuingMemberState;
		this.cardNumber = cardNumber;
		this.issuingAuthority = issuingAuthority;
		this.issueDate = issueDate;
		this.validityBegin = validityBegin;
		this.expiryDate = expiryDate;
		this.holderSurname = holderSurname;
		this.holderFirstNames = holderFirstNames;
		this.birthDate = birthDate;
	}

	public int getIssuingMemberState()
	{
		return issuingMemberState;
	}

	public String getCardNumber()
	{
		return cardNumber;
	}

	public String getReplacementIndex()
	{
		return cardNumber.length() > 14 ? cardNumber.substring(14, 15) : "";
	}

	public String getRenewalIndex()
	{
		return cardNumber.length() > 15 ? cardNumber.substring(15, 16) : "";
	}

	public String getIssuingAuthority()
	{
		return issuingAuthority;
	}

	public long getIssueDate()
	{
		return issueDate;
	}

	public long getValidityBegin()
	{
		return validityBegin;
	}

	public long getExpiryDate()
	{
		return expiryDate;
	}

	public String getHolderSurname()
	{
		return holderSurname;
	}

	public String getHolderFirstNames()
	{
		return holderFirstNames;
	}

	public long getBirthDate()
	{
		return birthDate;
	}
}
