/*
 * Drives a connected card reader. On connect it opens the basic channel and a KeyedSession that
 * sends its commands back through transmit. It selects file 0x600, tells listeners the reader is
 * ready and connected, and authenticates. It then reads the header, license and log files, settles
 * the newest log record and offers matching licenses to each listener. Listeners are kept in one
 * static list shared by all instances. createLog and writeLog later prepare and commit a log
 * record while decrementing a license count.
 */
package tacho.card;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

import tacho.apdu.ApduException;
import tacho.apdu.ApduTransport;
import tacho.terminal.TachoCardData;
import tacho.terminal.TerminalHandler;

public class CardReader implements TerminalHandler, ApduTransport {
	/**
	 * Must be set before the session sends anything, because transmit sends every command over it.
	 */
	CardChannel channel = null;
	CardTerminal terminal = null;
	private byte[] header;
	private byte[] licenseRecords;
	private byte[] logRecords;
	private KeyedSession session = null;
	/**
	 * Both maps are keyed by the entry's position (0 up to the count in the header), stored as
	 * Integer by autoboxing.
	 */
	private HashMap licenses = new HashMap();
	private HashMap logs = new HashMap();

	@Override
	public boolean onConnect(TachoCardData event) {
		try {
			CardTerminal temp = event.getTerminal();
			Card card = temp.connect("*");
			channel = card.getBasicChannel();
			session = new KeyedSession(this);
			session.selectFile((byte) 1, (byte) 0xC, 0x600);
			// The terminal is stored only after the first select succeeds, so a failure there
			// leaves the previous terminal.
			terminal = temp;
			notifyReady();
			notifyConnected();
			session.authenticate();
			// The header must be read first: readLicenses, readLogs and checkLastLog size their
			// work from its bytes 1 and 2.
			this.readHeader();
			this.readLicenses();
			this.readLogs();
			this.checkLastLog();
			this.notifyLicenses();
			return true;
		}
		catch (CardException e) {
			notifyError(e.getMessage(), (short)-1);
		}
		catch (ApduException e) {
			notifyError(e.getMessage(), e.getErrorCode());
		}
		return false;
	}	

	@Override
	public boolean onDisconnect(TachoCardData event) {
		// Only the disconnect of the terminal this reader connected clears it and notifies
		// listeners.
		if (event.getTerminal().equals(terminal)) {
			notifyDisconnected();
			terminal = null;
			return true;
		}
		return false;
	}

	/**
	 * For each listener, any non-empty log record with the listener's uid that the listener does
	 * not know gets status -1. The listener then gets a new Vector of LicenseRequests for
	 * non-empty entries that have a count above zero and match it.
	 */
	private void notifyLicenses() {
		if ((listeners != null) && (!listeners.isEmpty())) {
			Vector targets;
			synchronized (listeners) {
				targets = (Vector) listeners.clone();
			}
			for (Enumeration e = targets.elements(); e.hasMoreElements();) {
				ReaderListener l = (ReaderListener) e.nextElement();
				Uid uid = l.getUid();
				
				for (Iterator logEntries = logs.values().iterator(); logEntries.hasNext() ;) {
					LogRecord logEntry = (LogRecord) logEntries.next();
					if(!logEntry.isEmpty() && logEntry.getUid().equals(uid) && !l.hasLogEntry(logEntry.getIndex(), logEntry.getRecordNumber()))
						l.setLogStatus(logEntry.getIndex(), logEntry.getRecordNumber(), -1);
					
				}

				Vector licenses = new Vector();
				for(Iterator licenseEntries = this.licenses.values().iterator(); licenseEntries.hasNext() ;){
					LicenseEntry licenseEntry = (LicenseEntry) licenseEntries.next();
					if(!licenseEntry.isEmpty() && licenseEntry.getCount() > 0
							&& l.matchesLicense(licenseEntry)){
						licenses.add(new LicenseRequest(this, l, licenseEntry));
					}
				}
				l.setLicenses(licenses);
			}
		}

	}

	/**
	 * Byte 0 of the log file points one past the newest slot, wrapping. Example: 8 slots and
	 * pointer 0 give slot 7; pointer 3 gives slot 2. State 0 is left alone. State 2 is committed
	 * when the license count equals the record's remaining count, otherwise rolled back. Any other
	 * state is rolled back.
	 */
	private void checkLastLog() {
		int lastLog = logRecords[0];
		if (lastLog == 0) {
			lastLog = header[2] - 1;
		} else {
			lastLog--;
		}
		LogRecord logEntry = (LogRecord)logs.get(lastLog);			
		try{
			if(!logEntry.isEmpty()){
				switch(logEntry.getState()){
				case 0:
					break;
				case 2:
					if(((LicenseEntry)licenses.get(logEntry.getLicenseIndex())).getCount() == logEntry.getRemainingCount())
						logEntry.commit(session);
					else
						logEntry.rollback(session);
					break;
				default:
					logEntry.rollback(session);
				}
			}
		}catch (ApduException e) {
			// A card error here is only printed, and onConnect still goes on to notify the
			// licenses.
			e.printStackTrace();
		}
	}

	private void readLicenses() {
		for(int i = 0; i< header[1]; i++){
			LicenseEntry licenseEntry = new LicenseEntry(licenseRecords, i);
			licenses.put(i, licenseEntry);
		}
	}

	private void readLogs() {
		for(int i = 0; i< header[2]; i++){
			LogRecord logEntry = new LogRecord(logRecords, i, this);
			logs.put(i, logEntry);
		}
	}

	// header byte 1 holds the number of license entries, byte 2 the number of log entries
	private void readHeader() throws ApduException {
		// Example: header bytes 1 and 2 of 4 and 8 read 4*28 = 112 license bytes and 1 + 8*13 =
		// 105 log bytes.
		session.selectFile((byte) 2, (byte) 0xC, 0x601);
		header = session.readBinary(0, 3);
		session.selectFile((byte) 2, (byte) 0xC, 0x602);
		licenseRecords = session.readBinary(0, 28 * header[1]);
		session.selectFile((byte) 2, (byte) 0xC, 0x603);
		logRecords = session.readBinary(0, 1 + 13 * header[2]);
	}

	@Override
	public byte[] transmit(byte[] data) throws ApduException {
		try {
			ResponseAPDU respApdu = channel.transmit(new CommandAPDU(data));	
			return respApdu.getBytes();
		} catch (CardException e) {
			throw new ApduException(e);
		}
	}

	/**
	 * Static, so every CardReader notifies the same listeners. The list is created by the first
	 * addListener.
	 */
	private static Vector listeners = null;

	public static synchronized void addListener(ReaderListener l) {
		if (listeners == null) {
			listeners = new Vector();
		}
		synchronized (listeners) {
			listeners.addElement(l);
		}
	}

	public static synchronized void removeListener(ReaderListener l) {
		if (listeners != null) {
			synchronized (listeners) {
				listeners.removeElement(l);
			}
		}
	}

	/**
	 * The notify methods copy the list under its lock and call the copy, so a listener may add or
	 * remove listeners during the callback.
	 */
	protected void notifyReady() {
		if ((listeners != null) && (!listeners.isEmpty())) {
			Vector targets;
			synchronized (listeners) {
				targets = (Vector) listeners.clone();
			}
			for (Enumeration e = targets.elements(); e.hasMoreElements();) {
				ReaderListener l = (ReaderListener) e.nextElement();
				l.onReady();
			}
		}
	}

	protected void notifyConnected() {
		if ((listeners != null) && (!listeners.isEmpty())) {
			Vector targets;
			synchronized (listeners) {
				targets = (Vector) listeners.clone();
			}
			for (Enumeration e = targets.elements(); e.hasMoreElements();) {
				ReaderListener l = (ReaderListener) e.nextElement();
				l.onConnected();
			}
		}
	}

	protected void notifyError(String errorMessage, short errorcode) {
		if ((listeners != null) && (!listeners.isEmpty())) {
			Vector targets;
			synchronized (listeners) {
				targets = (Vector) listeners.clone();
			}
			for (Enumeration e = targets.elements(); e.hasMoreElements();) {
				ReaderListener l = (ReaderListener) e.nextElement();
				l.onError(errorMessage, errorcode);
			}
		}
	}

	protected void notifyDisconnected() {
		if ((listeners != null) && (!listeners.isEmpty())) {
			Vector targets;
			synchronized (listeners) {
				targets = (Vector) listeners.clone();
			}
			for (Enumeration e = targets.elements(); e.hasMoreElements();) {
				ReaderListener l = (ReaderListener) e.nextElement();
				l.onDisconnected();
			}
		}
	}

	public LicenseEntry getLicense(int licenseFileRecord) {
		return (LicenseEntry)licenses.get(licenseFileRecord);
	}

	/**
	 * Uses the same slot as checkLastLog. Example: count 5 and 2 requested prepare the record with
	 * remaining 3, then write 3 to the license. When the request exceeds the count, nothing is
	 * written and null is returned. writeLog commits the returned record.
	 */
	public LogRecord createLog(LicenseEntry licenseEntry, Uid uid, int noLicenses) throws ApduException {
		int lastLog = logRecords[0];
		if (lastLog == 0) {
			lastLog = header[2] - 1;
		} else {
			lastLog--;
		}
		LogRecord logEntry = (LogRecord)logs.get(lastLog);
		if(licenseEntry.getCount() - noLicenses >= 0){
			logEntry.prepare(session, licenseEntry.getIndex(), uid, licenseEntry.getCount() - noLicenses);
			licenseEntry.decrementCount(session, noLicenses);
			return logEntry;
		}

		return null;
	}

	public void writeLog(LogRecord logEntry) throws ApduException {
		logEntry.commit(session);
	}

}
