// Stand-in for the country list of an outside tools library, written from its callers
// (app.options.WorkshopPage). The countries are the ISO 3166 codes of java.util.Locale; getCode
// and getIsoCode both give the two-letter code. fromCode hands out one instance per code, so
// callers may compare by reference.
package de.epsilon.tools;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Country {

	private static final Map<String, Country> COUNTRIES = new HashMap<String, Country>();
	private static final Country[] ALL = Arrays.stream(Locale.getISOCountries()).map(Country::fromCode)
			.sorted(Comparator.comparing(Country::toString)).toArray(Country[]::new);

	private final Locale locale;

	private Country(Locale locale) {
		this.locale = locale;
	}

	public static synchronized Country fromCode(String code) {
		Locale locale = new Locale("", code.trim());
		return COUNTRIES.computeIfAbsent(locale.getCountry(), key -> new Country(locale));
	}

	public static Country[] getAll() {
		return ALL.clone();
	}

	public String getCode() {
		return locale.getCountry();
	}

	public String getIsoCode() {
		return locale.getCountry();
	}

	@Override
	public String toString() {
		String name = locale.getDisplayCountry();
		return name.isEmpty() ? getCode() : name;
	}
}
