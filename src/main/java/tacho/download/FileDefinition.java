package tacho.download;

/**
 * One elementary file of a card to download. Its size is baseSize plus the number found in
 * property propIndex (set from the application identification) times recordSize. A variable
 * file (flag 1) is read whole, as long as the card holds it; baseSize is then its least size.
 */
public class FileDefinition {
	private int fileId;
	private String name;
	private int baseSize;
	private int propIndex;
	private int recordSize;
	private int flag;
	private boolean signed;

	public FileDefinition(int fileId, String name, int baseSize, int propIndex, int recordSize, int flag, boolean signed) {
		this.fileId = fileId;
		this.name = name;
		this.baseSize = baseSize;
		this.propIndex = propIndex;
		this.recordSize = recordSize;
		this.flag = flag;
		this.signed = signed;
	}

	public int getFileId() {
		return fileId;
	}

	public String getName() {
		return name;
	}

	public boolean isSigned() {
		return signed;
	}

	public boolean isVariable() {
		return flag == 1;
	}

	public int getSize(String[] properties) {
		int count = recordSize == 0 || properties[propIndex] == null ? 0 : Integer.parseInt(properties[propIndex]);
		return baseSize + count * recordSize;
	}
}
