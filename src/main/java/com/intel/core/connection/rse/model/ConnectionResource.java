package com.intel.core.connection.rse.model;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.core.model.IPropertySet;

/**
 * The resource of a connection in the remote system explorer model: it wraps the host and gives
 * access to the property set of the host that holds the connection data of this plug-in.
 */
public class ConnectionResource extends PlatformObject {

	/**
	 * Name of the host's property set that carries the connection factory id.
	 */
	public static final String PROPERTY_SET_NAME = "com.intel.core.connection"; //$NON-NLS-1$

	private final IHost host;

	public ConnectionResource(IHost host) {
		this.host = host;
	}

	public IHost getHost() {
		return host;
	}

	/**
	 * @return the host's property set of this plug-in, or null when the host has none.
	 */
	public IPropertySet getProperties() {
		return (host == null) ? null : host.getPropertySet(PROPERTY_SET_NAME);
	}
}
