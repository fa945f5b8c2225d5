package records;

/**
 * Stand-in for the tachograph data-file library (outside code): one fault of a vehicle unit download
 * (see VuEventFaultRecord).
 */
public class VuFaultRecord extends VuEventFaultRecord {

	public VuFaultRecord(String line) {
		super(line);
	}
}
