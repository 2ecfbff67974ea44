// Part of the stand-in for the Eclipse Remote System Explorer API, which no registry serves, written from its callers.
package org.eclipse.rse.services.shells;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.rse.services.clientserver.messages.SystemMessageException;

public interface IShellService {

	/**
	 * Runs "cd initialWorkingDirectory && command" (just the command when the directory is null or
	 * empty) in the remote user's shell; environment entries are "NAME=value" and are exported first.
	 * @throws SystemMessageException when the host is not connected or the command cannot start
	 */
	IHostShell runCommand(String initialWorkingDirectory, String command, String[] environment,
			IProgressMonitor monitor) throws SystemMessageException;
}
