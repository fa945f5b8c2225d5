package keys;

/**
 * The serial of the start drive is not a well-formed key.
 */
public class KeyFormatException extends Exception
{
	private static final long serialVersionUID = 1L;

	public KeyFormatException(String message)
	{
		super(message);
	}
}
