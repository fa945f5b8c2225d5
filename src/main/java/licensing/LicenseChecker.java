package licensing;

import java.awt.Component;

import javax.swing.JOptionPane;

import app.dialog.OptionDialogs;
import app.i18n.Translations;
import license.SerialKey;

/**
 * Checks the licence of the start drive's key and tells the user when it is not valid. The caller
 * reads the result through SerialKey.isInvalid().
 */
public class LicenseChecker
{
	public static void check(SerialKey key, String productTitle, Component parent)
	{
		if (key.isInvalid())
		{
			OptionDialogs.showMessageDialog(parent, Translations.translate("DORDALIA.LICENSE_INVALID"), productTitle,
					JOptionPane.ERROR_MESSAGE);
		}
	}
}
