/*
 * Adapts a ConnectionResource to its IHost, or to the Connection that ConnectionManager returns
 * for that host; any other object or adapter type yields null.
 */
package com.intel.core.connection.rse.model;

import com.intel.core.connection.Connection;
import com.intel.core.connection.ConnectionManager;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.rse.core.model.IHost;

/**
 * Adapts a connection resource to its host and to its connection.
 */
public class ConnectionAdapterFactory implements IAdapterFactory {

	@Override
	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
		if (adaptableObject instanceof ConnectionResource) {
			IHost host = ((ConnectionResource) adaptableObject).getHost();
			if (adapterType == IHost.class) {
				return adapterType.cast(host);
			}
			// A null host gives null for Connection without asking the manager, while an IHost
			// request returns the null host as is.
			if (adapterType == Connection.class && host != null) {
				return adapterType.cast(ConnectionManager.getInstance().getConnection(host));
			}
		}
		return null;
	}

	@Override
	public Class<?>[] getAdapterList() {
		return new Class<?>[] { IHost.class, Connection.class };
	}
}
