// Part of the stand-in for the Eclipse Remote System Explorer API, which no registry serves, written from its callers.
package org.eclipse.rse.core.subsystems;

import org.eclipse.rse.core.model.IHost;

/** Base of the subsystems of a host: they all share the host's connector service. */
public abstract class SubSystem implements ISubSystem {

	private final IHost host;
	private final IConnectorService connectorService;
	private final ISubSystemConfiguration configuration;

	protected SubSystem(IHost host, IConnectorService connectorService, ISubSystemConfiguration configuration) {
		this.host = host;
		this.connectorService = connectorService;
		this.configuration = configuration;
	}

	/** The service interface this subsystem offers, e.g. IShellService.class. */
	public abstract Class<?> getServiceType();

	@Override
	public IHost getHost() {
		return host;
	}

	@Override
	public boolean isConnected() {
		return connectorService.isConnected();
	}

	@Override
	public IConnectorService getConnectorService() {
		return connectorService;
	}

	@Override
	public ISubSystemConfiguration getSubSystemConfiguration() {
		return configuration;
	}

	@Override
	public String toString() {
		return configuration.getId() + "@" + host.getName(); //$NON-NLS-1$
	}
}
