// Part of the stand-in for the Eclipse Remote System Explorer API, which no registry serves, written from its callers.
package org.eclipse.rse.core.model;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.rse.core.IRSESystemType;
import org.eclipse.rse.core.subsystems.IConnectorService;

/** A connection: a named remote host. Setters and property sets change memory only until commit(). */
public interface IHost extends IAdaptable {

	/** The connection name, unique in its profile (same as the alias name). */
	String getName();

	String getAliasName();

	/** Renames the host through the registry when the name differs. */
	void setAliasName(String name);

	/** The address or DNS name of the remote machine. */
	String getHostName();

	String getDescription();

	String getDefaultUserId();

	void setDefaultUserId(String userId);

	IRSESystemType getSystemType();

	ISystemProfile getSystemProfile();

	IConnectorService[] getConnectorServices();

	/** @return the property set with this name, or null when absent. */
	IPropertySet getPropertySet(String name);

	/** @return the property set with this name, created empty when absent. */
	IPropertySet createPropertySet(String name);

	IPropertySet[] getPropertySets();

	/** Saves the host to the workspace; fires a change event when something changed. */
	boolean commit();
}
