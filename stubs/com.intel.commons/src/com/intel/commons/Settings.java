// Part of the stand-in for the maker's common library com.intel.commons, which no registry serves; written from its callers.
package com.intel.commons;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Settings read from the Java system properties (-Dkey=value).
 */
public final class Settings {
	private static final Logger logger = LogManager.getLogger("com.intel.commons");
	private static final Settings instance = new Settings();

	private Settings() {
	}

	public static Settings getInstance() {
		return instance;
	}

	/**
	 * The system property key as a long; the default when it is unset or not a number.
	 */
	public long getLong(String key, long defaultValue) {
		String value = System.getProperty(key);
		if (value == null) {
			return defaultValue;
		}
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			logger.warn("Setting {}={} is not a number, using {}.", key, value, defaultValue);
			return defaultValue;
		}
	}
}
