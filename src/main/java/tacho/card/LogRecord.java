package tacho.card;

import tacho.apdu.ApduException;

/**
 * One 13-byte record of the licence log, file 0x603 (after its first byte, the index of the
 * next record to write): state (0 done, 2 prepared), licence index, device uid (6 bytes),
 * licences remaining after the consumption, record number (4 bytes). An all-zero record is empty.
 */
public class LogRecord {
	private static final int SIZE = 13;
	private int index;
	private int count;
	private byte[] record = new byte[SIZE];

	public LogRecord(byte[] data0603, int pos, CardReader reader) {
		this.index = pos;
		this.count = (data0603.length - 1) / SIZE;
		System.arraycopy(data0603, 1 + SIZE * pos, record, 0, SIZE);
	}

	public boolean isEmpty() {
		for (int i = 0; i < SIZE; i++) {
			if (record[i] != 0)
				return false;
		}
		return true;
	}

	public int getIndex() {
		return index;
	}

	public int getState() {
		return record[0] & 0xff;
	}

	public int getLicenseIndex() {
		return record[1] & 0xff;
	}

	public Uid getUid() {
		return new Uid(record[2], record[3], record[4], record[5], record[6], record[7]);
	}

	public int getRemainingCount() {
		return record[8] & 0xff;
	}

	public int getRecordNumber() {
		return ((record[9] & 0xff) << 24) | ((record[10] & 0xff) << 16) | ((record[11] & 0xff) << 8) | (record[12] & 0xff);
	}

	public void prepare(KeyedSession session, int licenseIndex, Uid uid, int remaining) throws ApduException {
		int recordNumber = getRecordNumber() + 1;
		byte[] bytes = uid.getBytes();
		record = new byte[] {2, (byte) licenseIndex, bytes[0], bytes[1], bytes[2], bytes[3], bytes[4], bytes[5],
				(byte) remaining, (byte) (recordNumber >> 24), (byte) (recordNumber >> 16), (byte) (recordNumber >> 8), (byte) recordNumber};
		write(session);
	}

	/**
	 * Marks the record done and moves the log's next-record index past it.
	 */
	public void commit(KeyedSession session) throws ApduException {
		record[0] = 0;
		write(session);
		session.updateBinary(0, new byte[] {(byte) ((index + 1) % count)});
	}

	/**
	 * Forgets a consumption that did not reach the licence count: the record is emptied.
	 */
	public void rollback(KeyedSession session) throws ApduException {
		record = new byte[SIZE];
		write(session);
	}

	private void write(KeyedSession session) throws ApduException {
		session.selectFile((byte) 2, (byte) 0xC, 0x603);
		session.updateBinary(1 + SIZE * index, record);
	}
}
