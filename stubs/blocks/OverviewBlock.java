package blocks;

/**
 * Stand-in for the tachograph data-file library (outside code): the overview part of a vehicle
 * unit download. The timestamp is the download time in seconds; the nation is its numeric code.
 * The signed block as the download holds it: 2-byte header, member state certificate 194, VU
 * certificate 194, data, signature 128.
 */
public class OverviewBlock {

	private final long timestamp;
	private final String vin;
	private final String vrn;
	private final int registrationNation;
	private long minDownloadablePeriod;
	private long maxDownloadablePeriod;
	private String companyName = "";
	private byte[] data = new byte[0];
	private CompanyLockBlock[] companyLocks = new CompanyLockBlock[0];

	public OverviewBlock(long timestamp, String vin, String vrn, int registrationNation) {
		this.timestamp = timestamp;
		this.vin = vin;
		this.vrn = vrn;
		this.registrationNation = registrationNation;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getVin() {
		return vin;
	}

	public String getVrn() {
		return vrn;
	}

	public int getRegistrationNation() {
		return registrationNation;
	}

	/**
	 * The downloadable period (seconds), the company locked in and the signed block.
	 */
	public void setDetails(long minDownloadablePeriod, long maxDownloadablePeriod, String companyName, byte[] data) {
		this.minDownloadablePeriod = minDownloadablePeriod;
		this.maxDownloadablePeriod = maxDownloadablePeriod;
		this.companyName = companyName;
		this.data = data;
	}

	public void setCompanyLocks(CompanyLockBlock[] companyLocks) {
		this.companyLocks = companyLocks;
	}

	public CompanyLockBlock[] getCompanyLocks() {
		return companyLocks;
	}

	public long getMinDownloadablePeriod() {
		return minDownloadablePeriod;
	}

	public long getMaxDownloadablePeriod() {
		return maxDownloadablePeriod;
	}

	public String getCompanyName() {
		return companyName;
	}

	public byte[] getData() {
		return data;
	}

	public byte[] getCertificateData() {
		return part(2, 196);
	}

	public byte[] getVuCertificateData() {
		return part(196, 390);
	}

	public byte[] getSignature() {
		return part(data.length - 128, data.length);
	}

	private byte[] part(int from, int to) {
		return from < 0 || to > data.length ? new byte[0] : java.util.Arrays.copyOfRange(data, from, to);
	}
}
