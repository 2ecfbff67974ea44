package com.intel.core.example.sample;

import com.intel.core.connection.Connection;
import com.intel.core.connection.ConnectionSelectionManager;
import com.intel.core.launch.LaunchListener;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;
import org.eclipse.debug.core.model.IProcess;

/**
 * Runs an example project's main.sh on the board of the project's selected connection, which
 * com.intel.core's LaunchListener has written into the configuration when the launch was added.
 */
public class SampleLaunchDelegate implements ILaunchConfigurationDelegate {

	public static final String LAUNCH_TYPE_ID = "com.intel.core.example.launchType"; //$NON-NLS-1$
	/** The project name; LaunchListener.getProject reads this attribute first. */
	public static final String ATTR_PROJECT = "org.eclipse.cdt.launch.PROJECT_ATTR"; //$NON-NLS-1$

	@Override
	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor)
			throws CoreException {
		LaunchListener launchListener = LaunchListener.getInstance();
		IProject project = launchListener.getProject(launch);
		if ((project == null) || !project.isAccessible()) {
			throw error("The launch configuration " + configuration.getName() + " names no open project.");
		}
		if (ConnectionSelectionManager.getInstance().getSelectedConnection(project) == null) {
			// LaunchListener has asked the user to select or create a connection: cancel.
			DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
			return;
		}
		Connection connection = launchListener.getLaunchedConnection(configuration);
		if (connection == null) {
			throw error("The connection of the launch of " + project.getName() + " was not found.");
		}
		IFile main = project.getFile(SampleProjectType.MAIN_FILE);
		if (!main.exists()) {
			throw error("The project " + project.getName() + " has no " + SampleProjectType.MAIN_FILE + ".");
		}
		// before this launch gets a process, so that only earlier launches are ended
		launchListener.terminatePreviousLaunch(project, launch);

		RemoteScriptProcess process = new RemoteScriptProcess(connection, main.getLocation().toFile(),
				"/tmp/" + project.getName() + ".sh"); //$NON-NLS-1$ //$NON-NLS-2$
		Map<String, String> attributes = new HashMap<String, String>();
		attributes.put(IProcess.ATTR_PROCESS_TYPE, "sh"); //$NON-NLS-1$
		attributes.put(IProcess.ATTR_CMDLINE, process.getCommand());
		DebugPlugin.newProcess(launch, process, project.getName() + " on " + connection.getName(), attributes); //$NON-NLS-1$
	}

	private static CoreException error(String message) {
		return new CoreException(new Status(IStatus.ERROR, Activator.PLUGIN_ID, message));
	}
}
