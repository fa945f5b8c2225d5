package tacho.card;

import tacho.apdu.ApduException;

/**
 * A licence offered to a ReaderListener: consuming it logs the consumption on the card,
 * lowers the licence count and commits the log.
 */
public class LicenseRequest {
	private CardReader reader;
	private ReaderListener listener;
	private LicenseEntry license;

	public LicenseRequest(CardReader reader, ReaderListener listener, LicenseEntry license) {
		this.reader = reader;
		this.listener = listener;
		this.license = license;
	}

	public boolean consume(int noLicenses) throws ApduException {
		LogRecord log = reader.createLog(license, listener.getUid(), noLicenses);
		if (log == null)
			return false;
		reader.writeLog(log);
		return true;
	}
}
