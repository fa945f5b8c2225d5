package app.i18n;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Gives the program's texts in the language of the default locale (set from the start drive's
 * settings when the program starts).
 */
public final class Translations {

	public static final String BUNDLE = "app.i18n.Messages";

	private static Translation current;
	private static Locale currentLocale;

	private Translations() {
	}

	public static synchronized Translation getInstance() {
		if (current == null || !Locale.getDefault().equals(currentLocale)) {
			currentLocale = Locale.getDefault();
			current = new Translation(ResourceBundle.getBundle(BUNDLE));
		}
		return current;
	}

	public static Translation getDefault() {
		return getInstance();
	}

	public static Translation getTranslation() {
		return getInstance();
	}

	public static Translation getCurrent() {
		return getInstance();
	}

	/**
	 * The texts of a module; the modules share the program's texts.
	 */
	public static Translation forModule(String moduleName) {
		return getInstance();
	}

	public static String translate(String key) {
		return getInstance().translate(key);
	}

	public static ResourceBundle getResourceBundle() {
		return getInstance().getResourceBundle();
	}
}
