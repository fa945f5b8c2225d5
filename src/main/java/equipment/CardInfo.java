package equipment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import app.container.CardContainer;
import app.container.ContainerInfo;
import cache.CacheException;

/**
 * A tachograph card download. Expiry and issue are seconds; the card number has 16 characters,
 * the last two being the replacement and renewal index.
 */
public class CardInfo extends EquipmentInfo {

	private String firstName;
	private String surname;
	private String cardNumber;
	private long expiry;
	private long issue;

	public CardInfo(int id, EquipmentType type, long timestamp, String registrationNation, String firstName,
			String surname, String cardNumber, long expiry, long issue) {
		super(id, type, timestamp, registrationNation);
		this.firstName = firstName;
		this.surname = surname;
		this.cardNumber = cardNumber;
		this.expiry = expiry;
		this.issue = issue;
	}

	public CardInfo(EquipmentType type, long timestamp, String registrationNation, String firstName, String surname,
			String cardNumber, long expiry, long issue) {
		this(-1, type, timestamp, registrationNation, firstName, surname, cardNumber, expiry, issue);
	}

	/**
	 * The download time of a card file is the time the file was last written, in seconds.
	 */
	public static long readTimestamp(Path path) throws CacheException {
		try {
			return Files.getLastModifiedTime(path).toMillis() / 1000L;
		} catch (IOException e) {
			throw new CacheException("No timestamp: " + path, e);
		}
	}

	public String getFirstName() {
		return firstName;
	}

	public String getSurname() {
		return surname;
	}

	/**
	 * The card holder's name, first name first.
	 */
	public String getName() {
		return (firstName + " " + surname).trim();
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public long getExpiry() {
		return expiry;
	}

	public long getIssue() {
		return issue;
	}

	/**
	 * Renewal index, then replacement index (the last two characters of the card number): the
	 * higher, the newer the card.
	 */
	public int getGeneration() {
		int length = cardNumber.length();
		return length < 2 ? 0 : (cardNumber.charAt(length - 1) << 8) | cardNumber.charAt(length - 2);
	}

	@Override
	public ContainerInfo getContainerInfo(boolean perDay) {
		return new CardContainer(firstName, surname, cardNumber, getTimestamp(), expiry, issue).truncateToDay(perDay);
	}

	/**
	 * EUR: C_yyyyMMdd_HHmm_SURNAME_CARDNUMBER.DDD, FRANCE: C_yyyyMMdd_HHmm_F_SURNAME_CARDNUMBER.DDD
	 * (F = first letter of the first name), SPAIN: C_CARDNUMBER_yyyyMMddHHmm.TGD; "_RUS" before the
	 * extension for Russian cards.
	 */
	@Override
	public String getFileName(FilenameScheme scheme) {
		String name = surname.trim();
		String number = cardNumber.trim();
		if (scheme == FilenameScheme.FILENAME_SCHEME_SPAIN) {
			return "C_" + number + "_" + formatTime("yyyyMMddHHmm") + regionSuffix() + ".TGD";
		}
		String time = formatTime("yyyyMMdd_HHmm");
		if (scheme == FilenameScheme.FILENAME_SCHEME_FRANCE) {
			String initial = firstName.trim().isEmpty() ? "" : firstName.trim().substring(0, 1) + "_";
			return "C_" + time + "_" + initial + name + "_" + number + regionSuffix() + ".DDD";
		}
		return "C_" + time + "_" + name + "_" + number + regionSuffix() + ".DDD";
	}
}
