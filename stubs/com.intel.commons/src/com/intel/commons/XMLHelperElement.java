// Part of the stand-in for the maker's common library com.intel.commons, which no registry serves; written from its callers.
package com.intel.commons;

import org.w3c.dom.Element;

/**
 * Reads attributes of a DOM element.
 */
public class XMLHelperElement {
	private final Element element;

	public XMLHelperElement(Element element) {
		this.element = element;
	}

	/**
	 * The attribute's value, trimmed if asked; null when the attribute is absent or empty.
	 */
	public String getAttribute(String name, boolean trim) {
		if ((element == null) || !element.hasAttribute(name)) {
			return null;
		}
		String value = element.getAttribute(name);
		if (trim) {
			value = value.trim();
		}
		return value.isEmpty() ? null : value;
	}
}
