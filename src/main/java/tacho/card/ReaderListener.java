/*
 * Listener that CardReader asks for its uid, whether a license entry fits it and which log records
 * it knows. CardReader hands it -1 log statuses and a Vector of license requests.
 */
package tacho.card;

import java.util.Vector;

import tacho.terminal.TerminalListener;

public interface ReaderListener extends TerminalListener {
	public Uid getUid();

	public boolean matchesLicense(LicenseEntry licenseEntry);

	public void setLicenses(Vector licenses);

	public void setLogStatus(int index, int recNo, int i);

	public boolean hasLogEntry(int index, int recNo);
	
}
