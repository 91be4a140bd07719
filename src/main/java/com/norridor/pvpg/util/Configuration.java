package com.norridor.pvpg.util;

import java.util.Locale;

/**
 * The app's settings, shared by all screens. The language is read from the device each time, so
 * a change of the device's language is followed.
 */
public class Configuration {

	private static final String LANGUAGE_ITALIAN = "it";
	private static final String LANGUAGE_ENGLISH = "en";

	private static Configuration instance = null;

	private Configuration() {
	}

	public static synchronized Configuration getInstance() {
		if (instance == null) {
			instance = new Configuration();
		}
		return instance;
	}

	/**
	 * @return the suffix of the JSON keys: "it" when the device's language is Italian, else "en".
	 */
	public String getLanguage() {
		if (LANGUAGE_ITALIAN.equals(Locale.getDefault().getLanguage())) {
			return LANGUAGE_ITALIAN;
		}
		return LANGUAGE_ENGLISH;
	}

}
