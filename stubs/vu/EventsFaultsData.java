package vu;

import download.records.TimeAdjustRecord;
import records.VuEventRecord;
import records.VuFaultRecord;
import records.VuOverspeedingRecord;

/**
 * Stand-in for the tachograph data-file library (outside code): the events and faults part of a
 * vehicle unit download, read from the text form described in DeviceMasterFactory, with the
 * signed block as the download holds it (2-byte header, data, signature 128).
 */
public class EventsFaultsData {

	private final VuEventRecord[] events;
	private final VuFaultRecord[] faults;
	private final VuFaultRecord[] extraFaults;
	private final TimeAdjustRecord[] timeAdjustments;
	private final byte[] data;
	private final VuOverspeedingRecord[] overspeeding;
	private final long firstOverspeedSince;
	private final long lastOverspeedControlTime;
	private final int numberOfOverspeedSince;

	/**
	 * With the overspeeding records and the overspeeding control data (times in seconds).
	 */
	public EventsFaultsData(String[] events, String[] faults, String[] extraFaults, String[] timeAdjustments, byte[] data,
			String[] overspeeding, long firstOverspeedSince, long lastOverspeedControlTime, int numberOfOverspeedSince) {
		this.events = new VuEventRecord[events.length];
		for (int i = 0; i < events.length; i++) {
			this.events[i] = new VuEventRecord(events[i]);
		}
		this.faults = faults(faults);
		this.extraFaults = faults(extraFaults);
		this.timeAdjustments = new TimeAdjustRecord[timeAdjustments.length];
		for (int i = 0; i < timeAdjustments.length; i++) {
			this.timeAdjustments[i] = new TimeAdjustRecord(timeAdjustments[i]);
		}
		this.data = data;
		this.overspeeding = new VuOverspeedingRecord[overspeeding.length];
		for (int i = 0; i < overspeeding.length; i++) {
			this.overspeeding[i] = new VuOverspeedingRecord(overspeeding[i]);
		}
		this.firstOverspeedSince = firstOverspeedSince;
		this.lastOverspeedControlTime = lastOverspeedControlTime;
		this.numberOfOverspeedSince = numberOfOverspeedSince;
	}

	private static VuFaultRecord[] faults(String[] lines) {
		VuFaultRecord[] ret = new VuFaultRecord[lines.length];
		for (int i = 0; i < lines.length; i++) {
			ret[i] = new VuFaultRecord(lines[i]);
		}
		return ret;
	}

	public VuEventRecord[] getEventRecords() {
		return events;
	}

	public VuFaultRecord[] getFaultRecords() {
		return faults;
	}

	public VuOverspeedingRecord[] getOverspeedingRecords() {
		return overspeeding;
	}

	public long getFirstOverspeedSince() {
		return firstOverspeedSince;
	}

	public long getLastOverspeedControlTime() {
		return lastOverspeedControlTime;
	}

	public int getNumberOfOverspeedSince() {
		return numberOfOverspeedSince;
	}

	public VuFaultRecord[] getExtraFaults() {
		return extraFaults;
	}

	public TimeAdjustRecord[] getTimeAdjustments() {
		return timeAdjustments;
	}

	public byte[] getData() {
		return data;
	}

	/**
	 * The last 128 bytes of the block, empty when it is shorter.
	 */
	public byte[] getSignature() {
		return data.length < 128 ? new byte[0] : java.util.Arrays.copyOfRange(data, data.length - 128, data.length);
	}
}
