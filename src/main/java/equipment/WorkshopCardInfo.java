package equipment;

/**
 * A workshop card download; it also names the workshop the card belongs to.
 */
public class WorkshopCardInfo extends CardInfo {

	private String companyName;
	private String companyAddress;

	public WorkshopCardInfo(EquipmentType type, long timestamp, String registrationNation, String firstName,
			String surname, String cardNumber, long expiry, long issue, String companyName, String companyAddress) {
		super(type, timestamp, registrationNation, firstName, surname, cardNumber, expiry, issue);
		this.companyName = companyName;
		this.companyAddress = companyAddress;
	}
}
