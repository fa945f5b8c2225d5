package tacho.app;

import java.util.ArrayList;
import java.util.List;

import tacho.apdu.ApduException;
import tacho.download.FileDefinition;
import tacho.download.FileUpdate;

/**
 * Reads a tachograph card file by file. The first instance only reads the master files, the card
 * type and the issuing nation; a DriverCard, WorkshopCard or CompanyCard made from it brings the
 * file list of that type and decodes what it needs in onFileData. Each signed file gets the
 * card's signature (hash of file, then compute digital signature) and all files together form
 * the card download (CardFile elements, data tag 0, signature tag 1).
 */
public class CardBase {
	protected List fileDefinitions = new ArrayList();
	protected int cardTypeId;
	private static final byte RUSSIA = 0x2B;
	private boolean russian;
	private Annex1bTask task;
	private CardRequests session;
	private String[] properties = new String[10];
	private String firstName = "";
	private String lastName = "";
	private String cardNumber = "";
	private List cardFiles = new ArrayList();

	/**
	 * Reads the unsigned files of the master file, EF ICC (0x0002) and EF IC (0x0005), then selects
	 * the tachograph application (DF 0x0500) and reads the card type. A card without them is no
	 * tachograph card.
	 */
	public CardBase(Annex1bTask task, CardRequests session) throws ApduException {
		this.task = task;
		this.session = session;
		int[][] masterFiles = {{0x0002, 25}, {0x0005, 8}};
		for (int i = 0; i < masterFiles.length; i++) {
			session.selectFile((byte) 2, (byte) 0xC, masterFiles[i][0]);
			CardFile file = new CardFile(masterFiles[i][0], i);
			file.setData(session.readBinary(0, masterFiles[i][1]));
			cardFiles.add(file);
		}
		session.selectFile((byte) 1, (byte) 0xC, 0x0500);
		session.selectFile((byte) 2, (byte) 0xC, 0x0501);
		cardTypeId = session.readBinary(0, 1)[0];
		session.selectFile((byte) 2, (byte) 0xC, 0x0520);
		russian = session.readBinary(0, 1)[0] == RUSSIA;
	}

	public CardBase(CardBase card) {
		this.task = card.task;
		this.session = card.session;
		this.cardTypeId = card.cardTypeId;
		this.russian = card.russian;
		this.cardFiles = card.cardFiles;
		addFileDefinitions();
	}

	protected void addFileDefinitions() {
	}

	public void onFileData(int fileId, byte[] data) {
	}

	protected void onFinished() {
	}

	public void read() throws ApduException {
		for (int i = 0; i < fileDefinitions.size(); i++) {
			FileDefinition definition = (FileDefinition) fileDefinitions.get(i);
			session.selectFile((byte) 2, (byte) 0xC, definition.getFileId());
			if (definition instanceof FileUpdate) {
				FileUpdate update = (FileUpdate) definition;
				session.updateBinary(update.getOffset(), update.getData());
				continue;
			}
			byte[] data = session.readBinary(0, definition.isVariable() ? 0 : definition.getSize(properties));
			CardFile file = new CardFile(definition.getFileId(), i);
			file.setData(data);
			if (definition.isSigned()) {
				session.sendDeviceCommand();
				file.setHash(session.readResponse());
			}
			cardFiles.add(file);
			onFileData(definition.getFileId(), data);
		}
		onFinished();
	}

	/**
	 * The card download: every file read, in reading order, as CardFile elements.
	 */
	public byte[] getImage() {
		int length = 0;
		for (int i = 0; i < cardFiles.size(); i++) {
			length += ((CardFile) cardFiles.get(i)).getTotalLength();
		}
		byte[] image = new byte[length];
		int pos = 0;
		for (int i = 0; i < cardFiles.size(); i++) {
			byte[] tlv = ((CardFile) cardFiles.get(i)).toTlv((byte) 0, (byte) 1);
			System.arraycopy(tlv, 0, image, pos, tlv.length);
			pos += tlv.length;
		}
		return image;
	}

	/**
	 * True for a card issued by the Russian Federation (nation code 0x2B).
	 */
	public boolean isRussian() {
		return russian;
	}

	public int getCardTypeId() {
		return cardTypeId;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	protected void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	protected void setLastName(String lastName) {
		this.lastName = lastName;
	}

	protected void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	protected void setIdentificationData(byte[] data) {
		task.setCardIdentification(cardTypeId, data);
	}

	protected void setProperty(int index, String value) {
		properties[index] = value;
	}

	protected void setState(String text, TaskState state) {
		task.setState(text, state);
	}

	protected void addCalibrationRecord(byte[] record, int number) {
		task.addCalibrationRecord(cardTypeId, record, number);
	}
}
