package blocks;

/**
 * Stand-in for the tachograph data-file library (outside code): the overview part of a vehicle
 * unit download. The timestamp is the download time in seconds; the nation is its numeric code.
 */
public class OverviewBlock {

	private final long timestamp;
	private final String vin;
	private final String vrn;
	private final int registrationNation;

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
}
