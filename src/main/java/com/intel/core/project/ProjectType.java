package com.intel.core.project;

import com.intel.core.ISupportTarget;
import com.intel.core.connection.Connection;
import com.intel.core.platform.IPlatform;
import com.intel.core.platform.PlatformConfiguration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.internal.core.LaunchConfiguration;
import org.eclipse.jface.viewers.IDecoration;

/**
 * The base class for project and wizard implementations.
 */
public abstract class ProjectType implements IProjectNature, ISupportTarget {
	/**
	 * Set through setProject when the nature is attached; null until then, which the methods below
	 * guard against.
	 */
	protected IProject project = null;

	/**
	 * Gets the factory used to create this project type.
	 * 
	 * @return The factory registered for this project type ID.
	 */
	public AbstractProjectTypeFactory getFactory() {
		// Looked up on every call by type ID; may return null if no factory is registered.
		return ProjectManager.getInstance().getProjectTypeFactory(getProjectTypeId());
	}

	public void setProjectDescription(String value) {
		if (project != null) {
			new ProjectPreferences(project).setProjectDescription(value);
		}
	}

	public String getProjectDescription() {
		if (project != null) {
			return new ProjectPreferences(project).getProjectDescription();
		}
		return null;
	}

	/**
	 * Called to configure this project type.
	 * <p>
	 * If the default implementation of this method isn't sufficient, this method can be implemented
	 * by subclasses to perform any additional configuration steps. Subclasses that implement this
	 * method are required to call super.configure().
	 * 
	 * @throws CoreException
	 *             thrown if a failure occurs during configuration.
	 */
	public void configure() throws CoreException {
		// Records this type as the project's default type and stores the current project name.
		if (project != null) {
			ProjectPreferences preference = new ProjectPreferences(project);
			preference.setDefaultProjectTypeId(getProjectTypeId());
			preference.setProjectName(project.getName());
		}
	}
	
	@Override
	public boolean supports(Connection connection) {
		AbstractProjectTypeFactory factory = getFactory();
		// Without a registered factory nothing is supported.
		return factory == null ? false : factory.supports(connection);
	}

	@Override
	public boolean supports(IPlatform platform) {
		AbstractProjectTypeFactory factory = getFactory();
		return factory == null ? false : factory.supports(platform);
	}

	/**
	 * Gets the unique ID of this project type.
	 * 
	 * @return The project type ID string.
	 */
	public abstract String getProjectTypeId();

	public IProject getProject() {
		return project;
	}

	/**
	 * Sets the project associated with this project type.
	 * <p>
	 * This method originates from the <code>IProjectNature</code> interface.
	 * 
	 * @param value
	 *            The project associated with this project type.
	 * @see IProjectNature#setProject(IProject)
	 */
	@Override
	public void setProject(IProject value) {
		project = value;
	}

	/**
	 * Called when a connection is selected.
	 * 
	 * @param selected
	 *            The connection that was selected.
	 */
	public void connectionSelected(Connection selected) {
	}

	/**
	 * Called when a connection is renamed.
	 * 
	 * @param connection
	 *            The connection that was renamed.
	 * @param oldName
	 *            The connection's previous name.
	 */
	public void connectionRenamed(Connection connection, String oldName) {
	};

	/**
	 * Called when the specified platform configuration has changed.
	 * 
	 * @param configuration
	 *            The platform configuration that was changed.
	 * @param monitor progress monitor is optional
	 */
	public abstract void platformConfigurationChanged(PlatformConfiguration configuration, IProgressMonitor monitor);

	/**
	 * Default check always passes and completes the monitor; a null monitor is allowed.
	 */
	public boolean prePlatformConfigurationChangedCheck(PlatformConfiguration configuration, IProgressMonitor monitor) {
		if(monitor != null) {
			monitor.done();
		}
		return true;
	}
	
	/**
	 * Called when the default project type of this project has changed.
	 */
	public void selected(IProject previous, IProject current) {

	}

	/**
	 * Called when the project that references this project type is renamed.
	 * 
	 * @param oldName
	 *            The the project's previous name.
	 * @param newName
	 *            The project's new name.
	 */
	public void projectRenamed(final String oldName, final String newName) {
		// The preference name is updated immediately. Launch configurations are rewritten later in
		// a background workspace job.
		if (project != null) {
			new ProjectPreferences(project).setProjectName(newName);

			// change the name of all launch configuration associated with this project
			(new WorkspaceJob("Updating launch configurations...") {
				@Override
				public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
					ILaunchConfiguration[] configs = getLaunchConfigurations(oldName);
					if (configs != null) {
						for (ILaunchConfiguration launchConfiguration : configs) {
							ILaunchConfigurationWorkingCopy wc = launchConfiguration.getWorkingCopy();
							
							// change attributes if needed
							Map<String, ? extends Object> newAttributes = getNewLaunchConfigurationAttributes(launchConfiguration);
							// A null result keeps the configuration's current attributes.
							if(newAttributes != null) {
								wc.setAttributes(newAttributes);
							}
							
							// Each entry under the project's old path gets the new project name as
							// its first segment; the rest of the path is kept. For example,
							// renaming demo to demo2 turns "/demo/demo.c" into "/demo2/demo.c".
							// Rewritten entries are removed and appended at the end, so their
							// order changes.
							List<String> mappedList = wc.getAttribute(LaunchConfiguration.ATTR_MAPPED_RESOURCE_PATHS, new ArrayList<String>());
							if(!mappedList.isEmpty()) {
								List<String> newEntryList = new ArrayList<String>();
								for(Iterator<String> it = mappedList.iterator(); it.hasNext();) {
									String entry = it.next();
									if(entry.equals("/" + oldName) || entry.startsWith("/" + oldName + "/")) {
										it.remove();
										entry = "/" + newName + entry.substring(oldName.length() + 1);
										newEntryList.add(entry);
									}										
								}
								mappedList.addAll(newEntryList);
								wc.setAttribute(LaunchConfiguration.ATTR_MAPPED_RESOURCE_PATHS, mappedList);
							}
							// The configuration name is renamed by the same substring replacement.
							String originName = wc.getName();
							if(originName != null && originName.contains(oldName)) {
								originName = originName.replace(oldName, newName);
								wc.rename(originName);
							}
							// A CoreException here ends the job, leaving the remaining
							// configurations unchanged.
							wc.doSave();
						}
					}
					return Status.OK_STATUS;
				}
			}).schedule();
		}
	}
	
	/**
	 * Retrieve the attributes of a launch configuration for a new project name. 
	 * 
	 * @param configuration, the available launch configuration
	 * @return New attributes for the corresponding launch configuration, or null to keep the current ones.
	 */
	protected abstract Map<String,? extends Object> getNewLaunchConfigurationAttributes(ILaunchConfiguration configuration);

	protected abstract ILaunchConfiguration[] getLaunchConfigurations(String oldName);
	
	/**
	 * Only the selected project gets a suffix, e.g. " [selected] [Board A]", or just " [selected]"
	 * without a description.
	 */
	public void decorate(IDecoration decoration) {
		IProject project = getProject();
		if(project != null && ProjectSelectionManager.getInstance().isSelectedProject(project)) {
			String description = getProjectDescription();
			StringBuilder postFix = new StringBuilder();
			postFix.append(" [selected]");
			postFix.append(description != null ? " ["+ description + "]" : "");
			decoration.addSuffix(postFix.toString());
		}
	}
}
