// Part of the stand-in for the Eclipse Remote System Explorer API, which no registry serves, written from its callers.
package org.eclipse.rse.subsystems.files.scp;

import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.core.subsystems.SubSystemConfiguration;
import org.eclipse.rse.internal.services.ssh.ScpFileService;
import org.eclipse.rse.services.files.IFileService;

/** The "ssh.files" configuration: file transfer with the scp protocol over the host's session. */
public class ScpFileSubSystemConfiguration extends SubSystemConfiguration {

	public static final String ID = "ssh.files"; //$NON-NLS-1$

	public ScpFileSubSystemConfiguration() {
		super(ID);
	}

	public IFileService createFileService(IHost host) {
		return new ScpFileService(host);
	}
}
