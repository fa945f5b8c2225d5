package app.workshop2;

/**
 * A setting of the options dialog, looked up by its key in the field-control bundle.
 */
public interface OptionKey
{
	public String getKey();
}
