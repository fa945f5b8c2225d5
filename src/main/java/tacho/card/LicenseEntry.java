/*
 * Parses one 28-byte license record from card file 0x602 into module, sub-module, count and start
 * and end addresses, all big-endian. It can also write a reduced count back to the card.
 */
package tacho.card;

import tacho.apdu.ApduException;

public class LicenseEntry {
	private int index;
	private boolean empty;
	private int module;
	private int subModule;
	private int count;
	private int startAddress;
	private int endAddress;

	// each entry occupies 28 bytes of file 0x602; an empty entry is zero except bytes 8..11 (0xFF)
	public LicenseEntry(byte[] data0602, int pos) {
		this.index = pos;
		this.empty = true;
		this.module = 0;
		this.subModule = 0;
		this.count = 0;
		this.startAddress = 0;
		// All ones, which is -1 as an int. An empty entry keeps these defaults.
		this.endAddress = 0xFFFFffff;
		for(int i = 0; i<8 ; i++){
			empty = empty && (data0602[28*pos+i] == 0); 
		}
		for(int i=8; i<12;i++){
			empty = empty && (data0602[28*pos+i] == -1);
		}
		for(int i=12; i<28;i++){
			empty = empty && (data0602[28*pos+i] == 0); 
		}
		if(!empty){
			// Layout: byte 0 module, bytes 1..2 sub-module, byte 3 count, bytes 4..7 start, bytes
			// 8..11 end. Example: 01 00 02 05 gives module 1, sub-module 2 and count 5. The masks
			// strip the sign that Java bytes carry into an int shift.
			module = (data0602[28*pos+0] & 0xff);
			subModule = ((data0602[28*pos + 1] <<  8) & 0xff00)
					| (data0602[28*pos + 2] & 0xff);
			count = (data0602[28*pos+3]&0xff);
			startAddress = ((data0602[28*pos+4] << 24) & 0xff000000)
					| ((data0602[28*pos+5] << 16) & 0xff0000)
					| ((data0602[28*pos+6] << 8) & 0xff00)
					| ((data0602[28*pos+7] << 0) & 0xff);
			
			endAddress = ((data0602[28*pos+8] << 24) & 0xff000000)
					| ((data0602[28*pos+9] << 16) & 0xff0000)
					| ((data0602[28*pos+10] << 8) & 0xff00)
					| ((data0602[28*pos+11] << 0) & 0xff);
		}
	}

	protected int getIndex(){
		return index;
	}

	public boolean isEmpty() {
		return empty;
	}

	public int getModule() {
		return module;
	}

	public int getSubModule() {
		return subModule;
	}

	public int getCount() {
		return count;
	}

	public int getStart() {
		return startAddress;
	}

	public int getEnd() {
		return endAddress;
	}
	
	@Override
	public String toString(){
		if(empty){
			return String.format("Entry %1$2d is empty", index);
		}else{
			return String.format("Entry %1$2d Module 0x%2$02X SubModul 0x%3$04x count %4$3d start 0x%5$08X ende 0x%6$08X", index, module, subModule, count, startAddress, endAddress);
		}
	}

	/**
	 * True only for an exact module match.
	 */
	public boolean matchesModule(int appResident) {
		boolean ret=false;	
		if(this.module == appResident){
			ret=true;
		}
		return ret;
	}

	/**
	 * Example: index 2 writes one byte at offset 59, which is 28*2+3. The count field in this
	 * object is not changed. A request above the count writes nothing and throws nothing.
	 */
	public void decrementCount(KeyedSession cardAPDU, int noLicenses) throws ApduException{
		if(count - noLicenses >= 0){	
			cardAPDU.selectFile((byte) 2, (byte) 0xC, 0x602);
			byte[] data ={(byte) (count - noLicenses)};
			cardAPDU.updateBinary(28 * index + 3, data);
		}
	}


}
