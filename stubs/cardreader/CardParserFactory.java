package cardreader;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;

import app.card.ef.EfIdentification;
import app.card.identification.CardIdentification;
import card.ApplicationIdentification;
import card.CardDataInterface;
import card.CardHolderIdentification;
import card.IccIdentification;
import card.blocks.VehicleData;
import card.gnss.GnssData;
import cardblock.CertificateBlock;
import cardrecords.CardEventsData;
import cardrecords.CardFaultsData;
import data.DataException;
import decoding.DecodingException;
import errors.CardDataException;
import reader.ReaderException;

/**
 * Stand-in for the tachograph data-file library (outside code): opens a card download. The file is
 * the sequence of elementary files a card read stores, each as file id (2 bytes), tag (0 = data,
 * else a signature), length (2 bytes) and the bytes. Only the files whose fields are read here are
 * decoded: 0x0501 (card type), 0x0520 (identification), 0x0002 (control and company cards),
 * 0x0502 and 0x0503 (events and faults), 0x0505 (vehicles used), 0x0521 (driving licence); the
 * signed files are handed out as stored, with their signatures, for the signature check.
 */
public class CardParserFactory {

	/**
	 * The reference time is not needed by the data served here.
	 */
	public static CardDataInterface create(String path, long timestamp) throws ReaderException {
		try {
			return new CardFile(Files.readAllBytes(Paths.get(path)));
		} catch (IOException e) {
			throw new ReaderException("Card file not readable: " + path, e);
		}
	}

	private static class CardFile implements CardDataInterface {

		private final byte[] data;
		private final HashMap<Integer, byte[]> files = new HashMap<Integer, byte[]>();
		private final HashMap<Integer, byte[]> records = new HashMap<Integer, byte[]>();
		private final HashMap<Integer, byte[]> signatures = new HashMap<Integer, byte[]>();
		private boolean prepared;
		private EfIdentification efIdentification;
		private ApplicationIdentification application;
		private CardHolderIdentification holder;
		private IccIdentification icc;

		CardFile(byte[] data) {
			this.data = data;
		}

		@Override
		public void prepare() throws DecodingException {
			int pos = 0;
			while (pos < data.length) {
				if (pos + 5 > data.length) {
					throw new DecodingException("Truncated file header at " + pos);
				}
				int fid = ((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF);
				int length = ((data[pos + 3] & 0xFF) << 8) | (data[pos + 4] & 0xFF);
				if (pos + 5 + length > data.length) {
					throw new DecodingException("Truncated file " + Integer.toHexString(fid));
				}
				if (data[pos + 2] == 0 && !files.containsKey(fid)) {
					byte[] content = new byte[length];
					System.arraycopy(data, pos + 5, content, 0, length);
					files.put(fid, content);
					records.put(fid, Arrays.copyOfRange(data, pos, pos + 5 + length));
				} else if (data[pos + 2] != 0 && !signatures.containsKey(fid)) {
					signatures.put(fid, Arrays.copyOfRange(data, pos, pos + 5 + length));
				}
				pos += 5 + length;
			}
			application = new ApplicationIdentification(require(0x0501, 1));
			int type = application.getCardType();
			if (type == 1 || type == 2) {
				holder = new CardHolderIdentification(require(0x0520, type == 1 ? 143 : 211), type == 2);
			} else if (type == 3 || type == 4) {
				icc = new IccIdentification(require(0x0002, 5));
				byte[] id = files.get(0x0520);
				if (id != null && id.length >= (type == 3 ? 211 : 139)) {
					efIdentification = readEfIdentification(id, type == 3);
				}
			}
			prepared = true;
		}

		/**
		 * Control card: control body name and address, holder surname and first names; company
		 * card: company name and address.
		 */
		private static EfIdentification readEfIdentification(byte[] id, boolean controlCard) {
			CardIdentification card = new CardHolderIdentification(Arrays.copyOf(id, 211), true);
			return new EfIdentification(card.getIssuingMemberState(), card.getCardNumber(), card.getIssuingAuthority(),
					card.getIssueDate() * 1000L, card.getValidityBegin() * 1000L, card.getExpiryDate() * 1000L,
					controlCard ? card.getHolderSurname() : "", controlCard ? card.getHolderFirstNames() : "",
					name(id, 65), name(id, 101));
		}

		private static String name(byte[] id, int offset) {
			String charset = "ISO-8859-" + (id[offset] & 0xFF);
			return new String(id, offset + 1, 35, Charset.forName(Charset.isSupported(charset) ? charset : "ISO-8859-1"))
					.trim();
		}

		private byte[] record(int fid) {
			return records.get(fid);
		}

		private byte[] signature(int fid) {
			byte[] ret = signatures.get(fid);
			return ret == null ? new byte[0] : ret;
		}

		private byte[] file(int fid) throws CardDataException {
			byte[] ret = files.get(fid);
			if (ret == null) {
				throw new CardDataException("File " + Integer.toHexString(fid) + " missing");
			}
			return ret;
		}

		private byte[] require(int fid, int minLength) throws DecodingException {
			byte[] content = files.get(fid);
			if (content == null || content.length < minLength) {
				throw new DecodingException("File " + Integer.toHexString(fid) + " missing");
			}
			return content;
		}

		@Override
		public boolean isRussian() {
			return holder != null && holder.getNation() == 0x2B;
		}

		@Override
		public ApplicationIdentification getApplication() {
			return application;
		}

		@Override
		public CardHolderIdentification getDriverIdentification() {
			return holder;
		}

		@Override
		public CardHolderIdentification getWorkshopIdentification() {
			return holder;
		}

		@Override
		public IccIdentification getIdentification() {
			return icc;
		}
	
		@Override
		public boolean isCardPresent() {
			return prepared;
		}

		@Override
		public CardIdentification getCardIdentification() {
			return holder;
		}

		@Override
		public EfIdentification getEfIdentification() {
			return efIdentification;
		}

		@Override
		public CardEventsData getEventsData() throws CardDataException {
			return new CardEventsData(file(0x0502));
		}

		@Override
		public CardFaultsData getFaultsData() throws CardDataException {
			return new CardFaultsData(file(0x0503));
		}

		@Override
		public boolean hasVehicleData() {
			return files.containsKey(0x0505);
		}

		@Override
		public VehicleData getVehicleData() throws DataException {
			return new VehicleData(file(0x0505));
		}

		@Override
		public boolean hasGnssData() {
			return files.containsKey(0x0521) && files.get(0x0521).length >= 53;
		}

		@Override
		public GnssData getGnssData() throws DataException {
			return new GnssData(file(0x0521));
		}

		@Override
		public boolean hasCaCertificate() {
			return files.containsKey(0xC108);
		}

		@Override
		public CertificateBlock getCaCertificate() {
			return new CertificateBlock(files.get(0xC108));
		}

		@Override
		public boolean hasCardCertificate() {
			return files.containsKey(0xC100);
		}

		@Override
		public CertificateBlock getCardCertificate() {
			return new CertificateBlock(files.get(0xC100));
		}

		// the signed files: 0x0501 application identification, 0x050E card download, 0x0522
		// specific conditions, 0x0507 current usage, 0x0504 driver activity, 0x0505 vehicles used,
		// 0x0521 driving licence, 0x0502 events, 0x0503 faults, 0x0520 identification, 0x0506 places

		@Override
		public boolean hasApplicationIdentification() {
			return records.containsKey(0x0501);
		}

		@Override
		public byte[] getApplicationIdentificationData() {
			return record(0x0501);
		}

		@Override
		public byte[] getApplicationIdentificationSignature() {
			return signature(0x0501);
		}

		@Override
		public boolean hasDownloadDriver() {
			return records.containsKey(0x050E);
		}

		@Override
		public byte[] getDownloadDriverData() {
			return record(0x050E);
		}

		@Override
		public byte[] getDownloadDriverSignature() {
			return signature(0x050E);
		}

		@Override
		public boolean hasSpecificCond() {
			return records.containsKey(0x0522);
		}

		@Override
		public byte[] getSpecificCondData() {
			return record(0x0522);
		}

		@Override
		public byte[] getSpecificCondSignature() {
			return signature(0x0522);
		}

		@Override
		public boolean hasCurrentUsage() {
			return records.containsKey(0x0507);
		}

		@Override
		public byte[] getCurrentUsageData() {
			return record(0x0507);
		}

		@Override
		public byte[] getCurrentUsageSignature() {
			return signature(0x0507);
		}

		@Override
		public boolean hasDriverActivity() {
			return records.containsKey(0x0504);
		}

		@Override
		public byte[] getDriverActivityData() {
			return record(0x0504);
		}

		@Override
		public byte[] getDriverActivitySignature() {
			return signature(0x0504);
		}

		@Override
		public boolean hasVehicleUsed() {
			return records.containsKey(0x0505);
		}

		@Override
		public byte[] getVehicleUsedData() {
			return record(0x0505);
		}

		@Override
		public byte[] getVehicleUsedSignature() {
			return signature(0x0505);
		}

		@Override
		public boolean hasDrivingLicense() {
			return records.containsKey(0x0521);
		}

		@Override
		public byte[] getDrivingLicenseData() {
			return record(0x0521);
		}

		@Override
		public byte[] getDrivingLicenseSignature() {
			return signature(0x0521);
		}

		@Override
		public boolean hasEventsData() {
			return records.containsKey(0x0502);
		}

		@Override
		public byte[] getEventsDataData() {
			return record(0x0502);
		}

		@Override
		public byte[] getEventsDataSignature() {
			return signature(0x0502);
		}

		@Override
		public boolean hasFaultsData() {
			return records.containsKey(0x0503);
		}

		@Override
		public byte[] getFaultsDataData() {
			return record(0x0503);
		}

		@Override
		public byte[] getFaultsDataSignature() {
			return signature(0x0503);
		}

		@Override
		public boolean hasIdentification() {
			return records.containsKey(0x0520);
		}

		@Override
		public byte[] getIdentificationData() {
			return record(0x0520);
		}

		@Override
		public byte[] getIdentificationSignature() {
			return signature(0x0520);
		}

		@Override
		public boolean hasPlaces() {
			return records.containsKey(0x0506);
		}

		@Override
		public byte[] getPlacesData() {
			return record(0x0506);
		}

		@Override
		public byte[] getPlacesSignature() {
			return signature(0x0506);
		}
	}
}
