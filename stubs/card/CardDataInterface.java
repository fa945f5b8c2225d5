package card;

import app.card.ef.EfIdentification;
import app.card.identification.CardIdentification;
import card.blocks.VehicleData;
import card.gnss.GnssData;
import cardblock.CertificateBlock;
import cardrecords.CardEventsData;
import cardrecords.CardFaultsData;
import data.DataException;
import decoding.DecodingException;
import errors.CardDataException;

/**
 * Stand-in for the tachograph data-file library (outside code): the data of a card download, made
 * by cardreader.CardParserFactory. prepare() decodes the file before the getters are used. The
 * getXData and getXSignature methods give an elementary file and its signature as the download
 * stores them (file id 2, tag 1, length 2, the bytes); a missing signature is empty.
 */
public interface CardDataInterface {

	public void prepare() throws DecodingException;

	/**
	 * True for a card issued by the Russian Federation (nation code 0x2B).
	 */
	public boolean isRussian();

	public ApplicationIdentification getApplication();

	public CardHolderIdentification getDriverIdentification();

	public CardHolderIdentification getWorkshopIdentification();

	public IccIdentification getIdentification();

	/**
	 * True once prepare() has read the card's files.
	 */
	public boolean isCardPresent();

	/**
	 * The identification of a driver or workshop card, else null.
	 */
	public CardIdentification getCardIdentification() throws CardDataException;

	/**
	 * The identification of a control or company card, else null.
	 */
	public EfIdentification getEfIdentification() throws CardDataException;

	public CardEventsData getEventsData() throws CardDataException;

	public CardFaultsData getFaultsData() throws CardDataException;

	public boolean hasVehicleData();

	public VehicleData getVehicleData() throws DataException;

	public boolean hasGnssData();

	public GnssData getGnssData() throws DataException;

	public boolean hasCaCertificate();

	public CertificateBlock getCaCertificate();

	public boolean hasCardCertificate();

	public CertificateBlock getCardCertificate();

	public boolean hasApplicationIdentification();

	public byte[] getApplicationIdentificationData();

	public byte[] getApplicationIdentificationSignature();

	public boolean hasDownloadDriver();

	public byte[] getDownloadDriverData();

	public byte[] getDownloadDriverSignature();

	public boolean hasSpecificCond();

	public byte[] getSpecificCondData();

	public byte[] getSpecificCondSignature();

	public boolean hasCurrentUsage();

	public byte[] getCurrentUsageData();

	public byte[] getCurrentUsageSignature();

	public boolean hasDriverActivity();

	public byte[] getDriverActivityData();

	public byte[] getDriverActivitySignature();

	public boolean hasVehicleUsed();

	public byte[] getVehicleUsedData();

	public byte[] getVehicleUsedSignature();

	public boolean hasDrivingLicense();

	public byte[] getDrivingLicenseData();

	public byte[] getDrivingLicenseSignature();

	public boolean hasEventsData();

	public byte[] getEventsDataData();

	public byte[] getEventsDataSignature();

	public boolean hasFaultsData();

	public byte[] getFaultsDataData();

	public byte[] getFaultsDataSignature();

	public boolean hasIdentification();

	public byte[] getIdentificationData();

	public byte[] getIdentificationSignature();

	public boolean hasPlaces();

	public byte[] getPlacesData();

	public byte[] getPlacesSignature();
}
