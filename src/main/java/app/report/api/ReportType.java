/*
 * Lists the report kinds, each carrying a fixed integer code.
 */
package app.report.api;

public enum ReportType {
	CALIBRATION_REPORT(1),
	DOWNLOAD_CERTIFICAT(2),
	NON_DOWNLOAD_CERTIFICAT(3);

	private int code;

	/**
	 * Returns a new array of all constants in declaration order.
	 */
	public static ReportType[] getAll() {
		return  ReportType.values().clone();
	}

	private ReportType(int code) {
		this.code = code;
	}
	
	public int getCode() {
		return code;
	}
}
