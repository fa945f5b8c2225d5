/*
 * Checked exception raised when start-up cannot obtain a serial number or its license key,
 * wrapping the underlying cause when there is one.
 */
package app.core;

public class SerialException extends Exception {
    
	private static final long serialVersionUID = -8970845346964563317L;

	public SerialException()
    {
    }

    public SerialException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public SerialException(String message)
    {
        super(message);
    }

    public SerialException(Throwable cause)
    {
        super(cause);
    }
    
}
