// Part of the stand-in for the maker's common library com.intel.commons, which no registry serves; written from its callers.
package com.intel.commons;

/**
 * A regular expression and its replacement, read by the callers through the public fields.
 */
public class Regexpair {
	public String regex;
	public String replacement;

	public Regexpair(String regex, String replacement) {
		this.regex = regex;
		this.replacement = replacement;
	}
}
