/*
 * Looks up program texts: run-time additions are tried first, then the resource bundle, and a key
 * found in neither comes back unchanged.
 */
package app.i18n;

import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * The program's texts for one locale: a resource bundle, plus texts added at run time. A key
 * without a text gives the key itself.
 */
public class Translation {

	private final ResourceBundle bundle;
	private final Properties added = new Properties();

	Translation(ResourceBundle bundle) {
		this.bundle = bundle;
	}

	public String translate(String key) {
		String text = added.getProperty(key);
		if (text != null) {
			return text;
		}
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	public String getText(String key) {
		return translate(key);
	}

	public String getString(String key) {
		return translate(key);
	}

	public String get(String key) {
		return translate(key);
	}

	public void addTranslations(Properties texts) {
		// A later addition replaces an earlier text under the same key.
		added.putAll(texts);
	}

	ResourceBundle getResourceBundle() {
		ResourceBundle base = bundle;
		// Gives code that expects a bundle the same precedence of additions over the bundle. Only
		// the bundle's keys are enumerated, so a key that was only added is found by lookup but
		// not listed.
		return new ResourceBundle() {
			@Override
			protected Object handleGetObject(String key) {
				return added.containsKey(key) ? added.getProperty(key) : base.containsKey(key) ? base.getString(key) : null;
			}

			@Override
			public Enumeration<String> getKeys() {
				return base.getKeys();
			}

			@Override
			public Locale getLocale() {
				return Locale.getDefault();
			}
		};
	}
}
