package blocks;

/**
 * Stand-in for the tachograph data-file library (outside code): one company lock of a vehicle
 * unit download's overview, read from the text form described in vu.DeviceMasterFactory.
 */
public class CompanyLockBlock {

	private final String cardNumber;
	private final String companyName;
	private final String companyAddress;

	/**
	 * @param entry card number;company name;company address
	 */
	public CompanyLockBlock(String entry) {
		String[] parts = (entry + ";;").split(";", 3);
		cardNumber = parts[0].trim();
		companyName = parts[1].trim();
		companyAddress = parts[2].replaceAll(";+$", "").trim();
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getCompanyAddress() {
		return companyAddress;
	}

	/**
	 * The entry as the text form holds it.
	 */
	@Override
	public String toString() {
		return cardNumber + ";" + companyName + ";" + companyAddress;
	}
}
