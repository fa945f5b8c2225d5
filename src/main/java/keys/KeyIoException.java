package keys;

/**
 * The key's data could not be read or written.
 */
public class KeyIoException extends Exception
{
	private static final long serialVersionUID = 1L;

	public KeyIoException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
