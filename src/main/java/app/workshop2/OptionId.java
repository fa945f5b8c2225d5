package app.workshop2;

/**
 * The settings of the options dialog read from the field-control bundle
 * (de.vdo.dordalia.gui.option.panel.fieldcontrol.FieldControl); each key is the constant's name.
 */
public enum OptionId implements OptionKey
{
	OPTION_CARDPROTECTED, OPTION_PAGE1, OPTION_PAGE1B, OPTION_PAGE2, OPTION_PAGE3, OPTION_PAGE4, OPTION_PAGE5,
	OPTION_PAGE6, OPTION_UPDATE, OPTION_AUTOSTARTER, OPTION_PASSWORD, OPTION_DRIVE_EJECT, OPTION_FILESCHEMES,
	OPTION_LANGUAGES, OPTION_COUNTRIES, OPTION_KIPAS2_IMPORT;

	@Override
	public String getKey()
	{
		return name();
	}
}
