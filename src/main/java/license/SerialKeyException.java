package license;

/**
 * A value of the serial key is not available.
 */
public class SerialKeyException extends Exception
{
	private static final long serialVersionUID = 1L;

	public SerialKeyException(String message)
	{
		super(message);
	}
}
