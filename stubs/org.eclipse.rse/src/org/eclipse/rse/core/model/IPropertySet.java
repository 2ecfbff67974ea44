// Part of the stand-in for the Eclipse Remote System Explorer API, which no registry serves, written from its callers.
package org.eclipse.rse.core.model;

/** Named string properties of a host; changes are saved by IHost.commit or ISystemRegistry.saveHost. */
public interface IPropertySet {

	String getName();

	/** @return the value, or null when the key is absent. */
	String getPropertyValue(String key);

	/** Sets the property, replacing any earlier value. */
	void addProperty(String key, String value);

	boolean removeProperty(String key);

	String[] getPropertyKeys();
}
