package tacho.download;

/**
 * A write to a card file instead of a read: data is written at offset.
 */
public class FileUpdate extends FileDefinition {
	private int offset;
	private byte[] data;

	public FileUpdate(int fileId, String name, int offset, byte[] data) {
		super(fileId, name, data.length, 0, 0, 0, false);
		this.offset = offset;
		this.data = data.clone();
	}

	public int getOffset() {
		return offset;
	}

	public byte[] getData() {
		return data.clone();
	}
}
