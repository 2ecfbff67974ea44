// Part of the stand-in for the Eclipse Remote System Explorer API, which no registry serves, written from its callers.
package org.eclipse.rse.subsystems.shells.core.subsystems.servicesubsystem;

import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.core.subsystems.IConnectorService;
import org.eclipse.rse.core.subsystems.ISubSystemConfiguration;
import org.eclipse.rse.core.subsystems.SubSystem;
import org.eclipse.rse.internal.services.ssh.SshShellService;
import org.eclipse.rse.services.shells.IShellService;

/** The "ssh.shells" subsystem: runs commands over the host's session. */
public class ShellServiceSubSystem extends SubSystem {

	private final IShellService shellService;

	public ShellServiceSubSystem(IHost host, IConnectorService connectorService, ISubSystemConfiguration configuration) {
		super(host, connectorService, configuration);
		shellService = new SshShellService(host);
	}

	public IShellService getShellService() {
		return shellService;
	}

	@Override
	public Class<?> getServiceType() {
		return IShellService.class;
	}
}
