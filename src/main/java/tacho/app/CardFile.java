/*
 * Interface through which a card task reports errors and asks for a PIN.
 */
package tacho.app;

/**
 * Holds one card file's bytes and an optional hash, and turns them into one record, or two when a
 * hash is set. Each record has a 5-byte header: file id, tag and a 2-byte length. getTotalLength
 * gives the same size that toTlv allocates. filePos is only stored and returned.
 */
public class CardFile{
	private int fileId;
	private int filePos;
    /**
     * Starts empty rather than null so that the first appendData can copy from it.
     */
    private byte[] data = new byte[0];
	private byte[] hash = null;
	
	public CardFile(int fileId, int filePos){
		this.fileId = fileId;
		this.filePos = filePos;
	}
	
	public void setData(byte[] newData){
		byte[] temp = new byte[newData.length];
		System.arraycopy(newData, 0, temp, 0, newData.length);
		this.data = temp;
	}
	/**
	 * The new array is offset plus chunk length long, and the old data is copied to its start. An
	 * offset past the current end leaves zero bytes in the gap. Old data longer than offset plus
	 * chunk makes the first copy throw.
	 */
	public void appendData(byte[] chunk, int offset){
		byte[] temp = new byte[chunk.length+offset];
		System.arraycopy(data, 0, temp, 0, data.length);
		System.arraycopy(chunk, 0, temp, offset, chunk.length);
		data = temp;
	}
	public byte[] getData() {
		return data;
	}
	public void setHash(byte[] newHash){
		byte[] temp = new byte[newHash.length];
		System.arraycopy(newHash, 0, temp, 0, newHash.length);
		this.hash = temp;
	}
	public byte[] getHash(){
		return this.hash;
	}
	/**
	 * Example: 4 data bytes and no hash give 5+4 = 9 bytes. With a 128-byte hash they give 9+5+128
	 * = 142 bytes, with the second header at index 9. Both headers carry the same file id.
	 */
	public byte[] toTlv(byte dataTag, byte hashTag){
		byte[] ret;
		if(this.hash != null) {
			ret = new byte[10+data.length+hash.length];
		}else{
			ret = new byte[5+data.length];
		}
		writeHeader(fileId, ret, 0, data.length, dataTag);
		System.arraycopy(data, 0, ret, 5, data.length);			
		if(this.hash != null) {
			writeHeader(fileId, ret, 5+data.length, hash.length, hashTag);
			System.arraycopy(hash, 0, ret, 5+data.length+5, hash.length);
		}
		return ret;
	}
	// 5-byte header: file id (2 bytes), tag, length (2 bytes)
	protected void writeHeader(int fid, byte[] buffer, int position, int len, byte tag) {
		try {
			buffer[position + 0] = (byte) ((fid & 0xff00) >> 8);
			buffer[position + 1] = (byte) (fid & 0xff);
			buffer[position + 2] = tag;
			buffer[position + 3] = (byte) ((len & 0xff00) >> 8);
			buffer[position + 4] = (byte) (len & 0xff);
		} catch (Exception ex) {						
			ex.printStackTrace();
		}
	}
	public int getTotalLength() {
		return 5 + data.length + (hash != null ? 5 + hash.length : 0);
	}
	public int getFilePos() {
		return filePos;
	}
}
