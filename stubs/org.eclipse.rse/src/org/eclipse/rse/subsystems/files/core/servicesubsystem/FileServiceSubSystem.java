// Part of the stand-in for the Eclipse Remote System Explorer API, which no registry serves, written from its callers.
package org.eclipse.rse.subsystems.files.core.servicesubsystem;

import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.core.subsystems.IConnectorService;
import org.eclipse.rse.core.subsystems.SubSystem;
import org.eclipse.rse.services.files.IFileService;
import org.eclipse.rse.subsystems.files.scp.ScpFileSubSystemConfiguration;

public class FileServiceSubSystem extends SubSystem {

	private final IFileService fileService;

	public FileServiceSubSystem(IHost host, IConnectorService connectorService, ScpFileSubSystemConfiguration configuration) {
		super(host, connectorService, configuration);
		fileService = configuration.createFileService(host);
	}

	public IFileService getFileService() {
		return fileService;
	}

	@Override
	public Class<?> getServiceType() {
		return IFileService.class;
	}
}
