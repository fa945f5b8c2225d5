package app.ctc;

/**
 * The values read from a CTC test device that a CTC calibration starts from. This program has no
 * connection to such a device, so nothing creates one here (README).
 */
public class CtcData {

	private Integer tachoType;
	private String serialNumber;
	private Integer speed1;
	private Integer speed2;
	private Integer pulses;
	private Float factor;
	private String driverCard;
	private String cardNumber;
	private String vin;
	private String vrn;
	private Integer maxLimit;
	private Integer limit;
	private Float factor2;
	private Integer pulseRate;

	public Integer getTachoType() {
		return tachoType;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public Integer getSpeed1() {
		return speed1;
	}

	public Integer getSpeed2() {
		return speed2;
	}

	public Integer getPulses() {
		return pulses;
	}

	public Float getFactor() {
		return factor;
	}

	public String getDriverCard() {
		return driverCard;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public String getVin() {
		return vin;
	}

	public String getVrn() {
		return vrn;
	}

	public Integer getMaxLimit() {
		return maxLimit;
	}

	public Integer getLimit() {
		return limit;
	}

	public Float getFactor2() {
		return factor2;
	}

	public Integer getPulseRate() {
		return pulseRate;
	}
}
