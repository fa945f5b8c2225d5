package app.card.ef;

/**
 * The identification file (EF Identification) of a control or company card: issuing nation, the
 * card number, whose last two characters are its replacement and renewal index, issuing
 * authority, issue, validity begin and expiry date in milliseconds, the holder's names, and the
 * card's reference (the control body or company) and description (its address).
 */
public class EfIdentification
{
	private final int issuingMemberState;
	private final String cardNumber;
	private final String issuingAuthority;
	private final long issueDate;
	private final long validityBegin;
	private final long expiryDate;
	private final String holderSurname;
	private final String holderFirstNames;
	private final String reference;
	private final String description;

	public EfIdentification(int issuingMemberState, String cardNumber, String issuingAuthority, long issueDate,
			long validityBegin, long expiryDate, String holderSurname, String holderFirstNames, String reference,
			String description)
	{
		this.issuingMemberState = issuingMemberState;
		this.cardNumber = cardNumber;
		this.issuingAuthority = issuingAuthority;
		this.issueDate = issueDate;
		this.validityBegin = validityBegin;
		this.expiryDate = expiryDate;
		this.holderSurname = holderSurname;
		this.holderFirstNames = holderFirstNames;
		this.reference = reference;
		this.description = description;
	}

	public int getIssuingMemberState()
	{
		return issuingMemberState;
	}

	public String getCardNumber()
	{
		return cardNumber;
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

	public String getReference()
	{
		return reference;
	}

	public String getDescription()
	{
		return description;
	}
}
