package equipment;

/**
 * Parts a vehicle unit download can hold; each one is a bit of ContentInfo.
 */
public enum ContentType {
	OVERVIEW,
	ACTIVITY,
	EVENTS_AND_FAULTS,
	DETAILED_SPEED,
	TECHNICAL_DATA,
	SVA;
}
