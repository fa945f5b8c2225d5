/*
 * Six-byte identifier with byte-wise equality and ordering. hashCode covers the same bytes, so
 * equal ids hash alike.
 */
package tacho.card;

import java.util.Arrays;

public class Uid implements Comparable{
	private byte[] bytes;
	
	public Uid(byte byte0, byte byte1, byte byte2, byte byte3, byte byte4, byte byte5){
		bytes = new byte[]{byte0, byte1, byte2, byte3, byte4, byte5};
	}
	
	public byte[] getBytes(){
		// Returns a copy, so callers cannot change the identifier.
		return bytes.clone();
	}
	
	@Override
	public String toString(){
		// A byte passed to %02X prints as its unsigned value, so -1 prints as FF.
		return String.format("%1$02X%2$02X%3$02X%4$02X%5$02X%6$02X", bytes[0], bytes[1], bytes[2], bytes[3], bytes[4], bytes[5]);
	}
	
	public int compareUid(Uid o){
		int ret = 0;
		for(int i = 0; i< bytes.length && ret == 0; i++){
			// The first differing byte decides, compared as signed values, so 0x80 sorts before
			// 0x01.
			ret = Byte.compare(bytes[i], o.bytes[i]);			
		}
		return ret;	
	}

	@Override
	public boolean equals(Object obj) {
		return compareUid((Uid)obj) == 0;
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(bytes);
	}

	@Override
	public int compareTo(Object o) {
		return compareUid((Uid)o);
	}

}
