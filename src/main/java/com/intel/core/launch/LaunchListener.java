package com.intel.core.launch;

import com.intel.commons.MessageBoxHelper;
import com.intel.core.connection.Connection;
import com.intel.core.connection.ConnectionManager;
import com.intel.core.connection.ConnectionSelectionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchListener;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.swt.SWT;

/**
 *
 * The LaunchListener class implements the {@code ILaunchListener} interface and
 * will manage all launches events. The class will informs all
 * {@link ISubLaunchListener} registered for a {@code ProjectType} of the
 * current project of the launch.
 *
 */
public class LaunchListener implements ILaunchListener {

	// Constants
	/**
	 * CDT remote connection attribute ID for a given launch.
	 */
	private static final String CDT_ATTR_REMOTE_CONNECTION = "org.eclipse.debug.core.REMOTE_TCP"; //$NON-NLS-1$

	/**
	 * Project name lookup checks this CDT attribute first and falls back to the JDT one below.
	 */
	private static final String CDT_ATTR_PROJECT = "org.eclipse.cdt.launch.PROJECT_ATTR"; //$NON-NLS-1$

	private static final String JDT_ATTR_PROJECT = "org.eclipse.jdt.launching.PROJECT_ATTR"; //$NON-NLS-1$

	/** Unique instance of the class */
	private static LaunchListener instance = null;

	/** The currently started launch objects. */
	private Map<ILaunch, Connection> registeredlaunch;

	private Logger logger = null;

	/**
	 * Keyed by project nature id, with at most one listener per id; registerSubLaunch refuses a
	 * second one for the same id.
	 */
	private Map<String, ISubLaunchListener> subLaunches = new HashMap<String, ISubLaunchListener>();

	/**
	 * Returns an instance of the class.
	 *
	 * @return An instance of the class.
	 */
	public static LaunchListener getInstance() {
		if (instance == null) {
			instance = new LaunchListener();
		}
		return instance;
	}

	/**
	 * Instantiates a new LaunchListener object.
	 */
	private LaunchListener() {
		registeredlaunch = new HashMap<ILaunch, Connection>();
		logger = LogManager.getLogger("com.intel.core"); //$NON-NLS-1$
	}

	/**
	 * Only launches that went through launchAdded are checked, and only those still running in
	 * debug mode; a null host gives false. Map values are never null because launchAdded stores
	 * only a selected connection.
	 */
	public boolean isDebugLaunchStartedOnHost(IHost host){
		if(host != null){
			for (ILaunch launch : registeredlaunch.keySet()) {
				if (!launch.isTerminated() && launch.getLaunchMode().equals(ILaunchManager.DEBUG_MODE)) {
					Connection connection = registeredlaunch.get(launch);
					if(host.equals(connection.getHost())){
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * A project with several registered natures gets one listener per nature. A CoreException for
	 * one nature is logged and that nature is skipped, not the whole lookup. The order follows
	 * HashMap iteration and is not fixed.
	 */
	private List<ISubLaunchListener> getSupportedListeners(IProject project){
		List<ISubLaunchListener> supported = new ArrayList<ISubLaunchListener>();
		for(String projectTypeId: subLaunches.keySet()){
			try {
				if(project.hasNature(projectTypeId)){
					supported.add(subLaunches.get(projectTypeId));
				}
			} catch (CoreException e) {
				logger.error("Could not get project nature of {}.", project.getName());  //$NON-NLS-1$
			}
		}
		return supported;
	}

	@Override
	public void launchAdded(ILaunch launch) {
		IProject project = getProject(launch);
		// The selection is looked up before the project null check, so getSelectedConnection may
		// be called with null.
		Connection selectedConnection = ConnectionSelectionManager.getInstance().getSelectedConnection(project);
		if (project != null){
			if (selectedConnection == null) {
				// try to cancel Debug manager job as no connection are selected
				closeCurrentJob();

				StringBuffer message = new StringBuffer("No supported connection found to launch the project "+project.getName()+"."); //$NON-NLS-1$ //$NON-NLS-2$
				message.append("\nPlease "); //$NON-NLS-1$
				// The hint says "select" when supported connections exist and "create" when there
				// are none.
				if(ConnectionManager.getInstance().getSupportedConnections(project).length>0){
					message.append("select "); //$NON-NLS-1$
				} else {
					message.append("create "); //$NON-NLS-1$
				}
				message.append("a supported connection before launching the project.");//$NON-NLS-1$
				MessageBoxHelper.createMessageBoxFromNonUiThread("Could not launch project", message.toString(), SWT.ICON_ERROR);  //$NON-NLS-1$
				// The launch is not put into registeredlaunch here, so later changed or removed
				// events for it only log a warning.
				return;
			}
			// The connection name is written into the configuration before any listener runs, so
			// subLaunchAdded can read it back through getLaunchedConnection.
			updateLaunchedConnection(launch, selectedConnection);
			List<ISubLaunchListener> supported = getSupportedListeners(project);
			if(!supported.isEmpty()){
				for(ISubLaunchListener listener: supported){
					listener.subLaunchAdded(launch,project);
				}
			} else {
				logger.warn("The project type of project {} is not supported. An ISubLaunchListener should be implemented.", project.getName());  //$NON-NLS-1$
			}
			// The launch is registered only after the listeners are told. While subLaunchAdded
			// runs, terminatePreviousLaunch and isDebugLaunchStartedOnHost do not see this launch
			// yet.
			registeredlaunch.put(launch, selectedConnection);
		} else {
			logger.warn("Launch without a project or connection was added."); //$NON-NLS-1$
			return;
		}
	}

	@Override
	public void launchChanged(ILaunch launch) {
		if (registeredlaunch.containsKey(launch)){
			IProject launchProject = getProject(launch);
			if (launchProject != null) {
				List<ISubLaunchListener> supported = getSupportedListeners(launchProject);
				if(!supported.isEmpty()){
					for(ISubLaunchListener listener: supported){
						listener.subLaunchChanged(launch, launchProject);
					}
				} else {
					logger.warn("The project type {} is not supported. An ISubLaunchListener should be implemented.", launchProject.getName());  //$NON-NLS-1$
					return;
				}
			}
		} else {
			logger.warn("Not registered launch was changed."); //$NON-NLS-1$
			return;
		}
	}

	@Override
	public void launchRemoved(ILaunch launch) {
		// Removing first means a second removal of the same launch finds nothing, and the
		// listeners are told only once.
		if (registeredlaunch.remove(launch) != null) {

			IProject launchProject = getProject(launch);
			if (launchProject != null) {
				List<ISubLaunchListener> supported = getSupportedListeners(launchProject);
				if(!supported.isEmpty()){
					for(ISubLaunchListener listener: supported){
						listener.subLaunchRemoved(launch, launchProject);
					}
				} else {
					logger.warn("The project type {} is not supported. An ISubLaunchListener should be implemented.", launchProject.getName());  //$NON-NLS-1$
					return;
				}
			}
		} else {
			logger.warn("Not registered launch was removed.");  //$NON-NLS-1$
			return;
		}
	}


	/**
	 * Gets the IOT project of the launch.
	 *
	 * @param launch - The launch
	 * @return The IOT project of this launch or {@code null} if not found.
	 */
	public IProject getProject(ILaunch launch) {
		// Get matched project in launch configuration
		ILaunchConfiguration config = launch.getLaunchConfiguration();
		if (config == null) {
			return null;
		} else {
			try {
				// Lookup order: the CDT attribute, then the JDT attribute, then the project
				// holding the configuration file.
				String projectName = config.getAttribute(CDT_ATTR_PROJECT, (String) null);
				if(projectName == null) {
					projectName = config.getAttribute(JDT_ATTR_PROJECT, (String)null);
				}

				if (projectName == null) {
					// Local launch configurations are not stored in a workspace file
					IFile file = config.getFile();
					if (file != null) {
						IProject project = file.getProject();
						if (project != null) {
							projectName = project.getName();
						}
					}
				}

				if (projectName == null) {
					logger.error("Could not get project from launch."); //$NON-NLS-1$
					return null;
				}

				// Get the corresponding IProject in workspace
				IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
				// The workspace root hands back a project handle even when no such project exists.
				return root.getProject(projectName);
			} catch (CoreException e) {
				logger.error("Could not get project from launch. Message: {}.", e.getMessage());  //$NON-NLS-1$
				return null;
			}
		}

	}

	private void updateLaunchedConnection(ILaunch launch, Connection connection) {
		if(launch != null && launch.getLaunchConfiguration() != null){
			try {
				ILaunchConfigurationWorkingCopy copy = launch.getLaunchConfiguration().getWorkingCopy();
				// The same name goes into two attributes: one read by getLaunchedConnection, one
				// for CDT remote launching.
				copy.setAttribute(ILaunchConfigurationConstants.ATTR_LAUNCHED_CONNECTION, (connection != null) ? connection.getName() : null);

				// Also store the connection name as the CDT remote connection attribute
				copy.setAttribute(CDT_ATTR_REMOTE_CONNECTION, (connection != null) ? connection.getName() : null);
				// Attribute changes exist only in the working copy until it is saved.
				copy.doSave();
			}
			catch (CoreException exception) {
				logger.error("Could not update launched connection. Message: {}.", exception.getMessage());  //$NON-NLS-1$
			}
		}
	}

	/**
	 * Gets the {@code Connection} used for the given launch object.
	 *
	 * @param configuration
	 *            the configuration
	 * @return The connection object, null if not found.
	 */
	public Connection getLaunchedConnection(ILaunchConfiguration configuration) {
		if (configuration != null) {
			try {
				// The connection is found by name, so a connection renamed or deleted after launch
				// is not found and null is returned.
				String connectionName = configuration.getAttribute(ILaunchConfigurationConstants.ATTR_LAUNCHED_CONNECTION, (String) null);
				if (connectionName != null) {
					return ConnectionManager.getInstance().getConnectionByName(connectionName);
				}
			}
			catch (CoreException e) {
				logger.error("Could not get launched connection attribute. Message: {}.", e.getMessage());  //$NON-NLS-1$
			}
		}
		// This is also logged when the attribute is simply absent.
		logger.error("No launched connection found in the launch configuration."); //$NON-NLS-1$
		return null;
	}

	/**
	 * Gets the {@code Connection} used for the given launch object.
	 *
	 * @param launch - The launch
	 * @return The connection object, null if not found.
	 */
	public Connection getLaunchedConnection(ILaunch launch) {
		// launch must not be null.
		return getLaunchedConnection(launch.getLaunchConfiguration());
	}

	/**
	 * Terminate previous launch if already exists on the same connection
	 *
	 * @param ioTProject
	 *            - The project
	 * @param ownlaunch
	 *            - The current launch to execute
	 */
	public void terminatePreviousLaunch(IProject ioTProject, ILaunch ownlaunch) {
		String projectName = ioTProject.getName();
		if (projectName == null || projectName.isEmpty()) {
			logger.error("Could not detect the project of the launch {}.", ownlaunch.getLaunchConfiguration().getName()); //$NON-NLS-1$
			return;
		}

		// This relies on launchAdded having already stored the connection name in ownlaunch's
		// configuration.
		Connection ownConnection = getLaunchedConnection(ownlaunch);
		if (ownConnection == null) {
			logger.error("Could not get the launched connection to terminate the previous launch"); //$NON-NLS-1$
			return;
		}

		// ownlaunch is not excluded here; it is only skipped if it is not registered yet.
		for (ILaunch launch : registeredlaunch.keySet()) {
			try {
				ILaunchConfiguration config = launch.getLaunchConfiguration();
				if(config == null) {
					continue;
				}
				String registerLaunchProjectName = config.getAttribute(CDT_ATTR_PROJECT, (String) null);
				// An empty CDT name also falls back to JDT, unlike getProject. There is no
				// fallback to the configuration file here.
				if (registerLaunchProjectName == null || registerLaunchProjectName.isEmpty()) {
					registerLaunchProjectName = config.getAttribute(JDT_ATTR_PROJECT, (String) null);
				}

				// If the previous launch is on the same connection -> terminate it. It will be automatically removed by the {@code launchRemoved} method.
				if (projectName.equals(registerLaunchProjectName)) {
					Connection launchedConnection = getLaunchedConnection(launch);
					if (ownConnection.equals(launchedConnection)) {
						try {
							launch.terminate();
						}
						catch (DebugException e) {
							logger.error("Could not terminate {}", config.getName());  //$NON-NLS-1$
						}
					}
				}
			}
			catch (CoreException e) {
				logger.error("Could not detect the project of the launch {}.", ownlaunch.getLaunchConfiguration().getName());  //$NON-NLS-1$
			}
		}
	}

	/**
	 * Register a new ISubLaunchListener for the given project type.
	 *
	 * @param newSubLaunch
	 *            - The ISubLaunchListener to register.
	 * @return True if the listener was registered.
	 */
	public boolean registerSubLaunch(String projectTypeId, ISubLaunchListener newSubLaunch) {
		if (newSubLaunch == null) {
			logger.error("listener should not be null");  //$NON-NLS-1$
			return false;
		}

		// The first registration for a type stays; later ones return false and leave it unchanged.
		if (subLaunches.containsKey(projectTypeId)) {
			logger.error("The sub-launch listener for the project type {} is" + //$NON-NLS-1$
					"already registered.", projectTypeId);  //$NON-NLS-1$
			return false;
		} else {
			subLaunches.put(projectTypeId, newSubLaunch);
			return true;
		}
	}

	/**
	 * Unregister the ISubLaunchListener object.
	 *
	 * @param subLaunch
	 *            - The ISubLaunchListener to unregister.
	 */
	public void unRegisterSubLaunch(ISubLaunchListener subLaunch) {
		// The listeners are stored as values keyed by project type id
		subLaunches.values().removeIf(listener -> listener.equals(subLaunch));
	}

	/**
	 * Try to cancel debug manger job as no connection is selected
	 */
	private void closeCurrentJob() {
		// try to cancel Debug manager job as no connection are selected
		Job currentJob = Job.getJobManager().currentJob();
		// Cancels the job that runs this listener; the launch sees its monitor cancelled.
		if (currentJob != null) {
			currentJob.cancel();
		}
		// Sets the interrupt flag of the calling thread, so its later interruptible waits can end
		// the launch sequence early.
		Thread.currentThread().interrupt();
	}
}
