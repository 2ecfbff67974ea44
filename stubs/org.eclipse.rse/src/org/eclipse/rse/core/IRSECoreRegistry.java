// Part of the stand-in for the Eclipse Remote System Explorer API, which no registry serves, written from its callers.
package org.eclipse.rse.core;

public interface IRSECoreRegistry {

	/** @return the system type with this id, or null when there is none. */
	IRSESystemType getSystemTypeById(String id);

	IRSESystemType[] getSystemTypes();
}
