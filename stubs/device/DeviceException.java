package device;

/**
 * Stand-in for the tachograph data-file library (outside code): a vehicle unit download that
 * cannot be read.
 */
public class DeviceException extends Exception {

	private static final long serialVersionUID = 1L;

	public DeviceException(String message) {
		super(message);
	}
}
