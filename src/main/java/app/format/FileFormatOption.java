package app.format;

/**
 * One file naming scheme offered in a combo box: the translated text it shows and the value that
 * is stored.
 */
public class FileFormatOption
{
	private final String text;
	private final Object value;

	public FileFormatOption(String text, Object value)
	{
		this.text = text;
		this.value = value;
	}

	public Object getValue()
	{
		return value;
	}

	@Override
	public String toString()
	{
		return text;
	}
}
