// Stand-in for the language list of an outside tools library, written from its callers
// (app.options.WorkshopPage). The languages are the ISO 639 codes of java.util.Locale. fromCode
// hands out one instance per code, so callers may compare by reference.
package de.epsilon.tools;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Language {

	private static final Map<String, Language> LANGUAGES = new HashMap<String, Language>();
	private static final Language[] ALL = Arrays.stream(Locale.getISOLanguages()).map(Language::fromCode)
			.sorted(Comparator.comparing(Language::toString)).toArray(Language[]::new);

	private final Locale locale;

	private Language(Locale locale) {
		this.locale = locale;
	}

	public static synchronized Language fromCode(String code) {
		Locale locale = new Locale(code.trim());
		return LANGUAGES.computeIfAbsent(locale.getLanguage(), key -> new Language(locale));
	}

	public static Language[] getAll() {
		return ALL.clone();
	}

	public String getCode() {
		return locale.getLanguage();
	}

	@Override
	public String toString() {
		String name = locale.getDisplayLanguage();
		return name.isEmpty() ? getCode() : name;
	}
}
