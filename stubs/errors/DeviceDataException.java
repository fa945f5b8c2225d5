package errors;

import data.DataException;

/**
 * Stand-in for the tachograph data-file library (outside code): a part of a vehicle unit download
 * that cannot be read.
 */
public class DeviceDataException extends DataException {

	private static final long serialVersionUID = 1L;

	public DeviceDataException(String message) {
		super(message);
	}
}
