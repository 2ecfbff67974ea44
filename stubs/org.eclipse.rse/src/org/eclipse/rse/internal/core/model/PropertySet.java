// Part of the stand-in for the Eclipse Remote System Explorer API, which no registry serves, written from its callers.
package org.eclipse.rse.internal.core.model;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.rse.core.model.IPropertySet;

public class PropertySet implements IPropertySet {

	private final String name;
	private final Map<String, String> values = new LinkedHashMap<>();

	public PropertySet(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public synchronized String getPropertyValue(String key) {
		return values.get(key);
	}

	@Override
	public synchronized void addProperty(String key, String value) {
		values.put(key, value == null ? "" : value); //$NON-NLS-1$
	}

	@Override
	public synchronized boolean removeProperty(String key) {
		return values.remove(key) != null;
	}

	@Override
	public synchronized String[] getPropertyKeys() {
		return values.keySet().toArray(new String[0]);
	}

	@Override
	public synchronized String toString() {
		return name + values;
	}
}
