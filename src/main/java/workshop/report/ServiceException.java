/*
 * Checked exception that carries an integer error code along with the usual message and cause;
 * each constructor takes the code first, and getErrorCode returns it.
 */
package workshop.report;

public class ServiceException extends Exception {

	// Serial 
	private static final long serialVersionUID = -594312602478588167L;

	private int errorCode = 0;

	public ServiceException(int code, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = code;
	}

	public ServiceException(int code, Throwable cause) {
		super(cause);
		this.errorCode = code;
	}

	public ServiceException(int code, String message) {
		super(message);
		this.errorCode = code;
	}

	public int getErrorCode() {
		return errorCode;
	}
	
}
