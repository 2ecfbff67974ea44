package com.intel.core.connection;

import java.io.BufferedReader;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.services.shells.IHostShell;
import org.eclipse.rse.services.shells.IShellService;

/**
 * Runs a command in a directory of a host through its shell service and collects the lines of
 * its output.
 */
public class TerminalShellWriter {

	private final Logger logger = LogManager.getLogger("com.intel.core"); //$NON-NLS-1$
	private final IShellService shellService;
	private final String remoteDir;
	private final IHost host;

	public TerminalShellWriter(IShellService shellService, String remoteDir, IHost host) {
		this.shellService = shellService;
		this.remoteDir = remoteDir;
		this.host = host;
	}

	/**
	 * @param command the command to run.
	 * @param timeout seconds to wait for the command to end.
	 * @return the lines of the command's output, or null when it could not run or timed out.
	 */
	public LinkedList<String> write(String command, int timeout) {
		IHostShell shell = null;
		ExecutorService reader = Executors.newSingleThreadExecutor();
		try {
			shell = shellService.runCommand(remoteDir, command, null, new NullProgressMonitor());
			final BufferedReader output = shell.getStandardOutputReader();
			Future<LinkedList<String>> lines = reader.submit(() -> {
				LinkedList<String> result = new LinkedList<String>();
				for (String line = output.readLine(); line != null; line = output.readLine()) {
					result.add(line);
				}
				return result;
			});
			return lines.get(timeout, TimeUnit.SECONDS);
		} catch (Exception e) {
			logger.error("Could not run command {} on {}: {}", command, host.getName(), e.toString());
			return null;
		} finally {
			reader.shutdownNow();
			if (shell != null) {
				shell.exit();
			}
		}
	}
}
