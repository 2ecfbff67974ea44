// Part of the stand-in for the Eclipse Remote System Explorer API, which no registry serves, written from its callers.
package org.eclipse.rse.core.subsystems;

import org.eclipse.rse.core.model.IHost;

public interface ISubSystem {

	IHost getHost();

	boolean isConnected();

	IConnectorService getConnectorService();

	ISubSystemConfiguration getSubSystemConfiguration();
}
