package card.gnss;

import java.nio.charset.Charset;

/**
 * Stand-in for the tachograph data-file library (outside code): EF Driving_Licence_Info (0x0521)
 * of a driver card: issuing authority (code page 1 and 35 characters), issuing nation 1, licence
 * number 16.
 */
public class GnssData {

	private final String issuingAuthority;
	private final int nation;
	private final String number;

	public GnssData(byte[] data) {
		String charset = "ISO-8859-" + (data[0] & 0xFF);
		issuingAuthority = new String(data, 1, 35, Charset.forName(Charset.isSupported(charset) ? charset : "ISO-8859-1"))
				.trim();
		nation = data[36] & 0xFF;
		number = new String(data, 37, 16, Charset.forName("ISO-8859-1")).trim();
	}

	public String getIssuingAuthority() {
		return issuingAuthority;
	}

	public int getNation() {
		return nation;
	}

	public String getNumber() {
		return number;
	}
}
