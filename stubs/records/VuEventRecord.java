package records;

/**
 * Stand-in for the tachograph data-file library (outside code): one event of a vehicle unit download
 * (see VuEventFaultRecord).
 */
public class VuEventRecord extends VuEventFaultRecord {

	public VuEventRecord(String line) {
		super(line);
	}

	public int getSimilarEventsNumber() {
		return similarEvents;
	}
}
