// Part of the stand-in for the Eclipse Remote System Explorer API, which no registry serves, written from its callers.
package org.eclipse.rse.internal.services.ssh;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.services.clientserver.messages.SystemMessageException;
import org.eclipse.rse.services.shells.IHostShell;
import org.eclipse.rse.services.shells.IShellService;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

/** Runs each command on a new exec channel of the host's session, standard error merged into output. */
public class SshShellService implements IShellService {

	private static final int OPEN_TIMEOUT = 30000;

	private final IHost host;

	public SshShellService(IHost host) {
		this.host = host;
	}

	@Override
	public IHostShell runCommand(String initialWorkingDirectory, String command, String[] environment,
			IProgressMonitor monitor) throws SystemMessageException {
		Session session = SshConnectorService.requireSession(host);
		String line = buildCommand(initialWorkingDirectory, command, environment);
		try {
			ChannelExec channel = (ChannelExec) session.openChannel("exec"); //$NON-NLS-1$
			channel.setCommand(line);
			InputStream output = channel.getInputStream();
			channel.connect(OPEN_TIMEOUT);
			return new SshHostShell(channel, output);
		} catch (JSchException | IOException e) {
			throw new SystemMessageException("Could not run a command on " + host.getName() + ": " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/** "exec 2>&1; [export NAME='value'; ...] [cd dir && ]command". */
	static String buildCommand(String directory, String command, String[] environment) {
		StringBuilder line = new StringBuilder("exec 2>&1; "); //$NON-NLS-1$
		if (environment != null) {
			for (String entry : environment) {
				int equals = entry == null ? -1 : entry.indexOf('=');
				if (equals > 0 && entry.substring(0, equals).matches("[A-Za-z_][A-Za-z0-9_]*")) { //$NON-NLS-1$
					line.append("export ").append(entry, 0, equals).append('=') //$NON-NLS-1$
							.append(Quoting.quote(entry.substring(equals + 1))).append("; "); //$NON-NLS-1$
				}
			}
		}
		if (directory != null && !directory.isEmpty()) {
			line.append("cd ").append(Quoting.quotePath(directory)).append(" && "); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return line.append(command == null ? "" : command).toString(); //$NON-NLS-1$
	}
}
