package com.intel.core.example.sample;

import com.intel.commons.Regexpair;
import com.intel.core.platform.PlatformConfiguration;
import com.intel.core.project.ProjectRenameHelper;
import com.intel.core.project.ProjectSelectionManager;
import com.intel.core.project.ProjectType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.swt.widgets.Display;

/**
 * The nature of example projects (plugin.xml: org.eclipse.core.resources.natures, id "projectType").
 */
public class SampleProjectType extends ProjectType {

	/** The script of a project that is run on the board. */
	public static final String MAIN_FILE = "main.sh"; //$NON-NLS-1$

	private static final Logger logger = LogManager.getLogger(Activator.PLUGIN_ID);

	/**
	 * The line of a script that names its project, PROJECT="name": the only place where a project
	 * rename, or the creation from an example, rewrites the name.
	 */
	static ArrayList<Regexpair> projectNameLine() {
		ArrayList<Regexpair> constraints = new ArrayList<Regexpair>();
		constraints.add(new Regexpair("(PROJECT=\")%(\")", "$1%$2")); //$NON-NLS-1$ //$NON-NLS-2$
		return constraints;
	}

	@Override
	public String getProjectTypeId() {
		return SampleProjectTypeFactory.PROJECT_TYPE_ID;
	}

	@Override
	public void deconfigure() throws CoreException {
	}

	/**
	 * The board's short name becomes the project description, shown at once by the decorator.
	 */
	@Override
	public void platformConfigurationChanged(PlatformConfiguration configuration, IProgressMonitor monitor) {
		setProjectDescription(configuration.getPlatform().getShortName());
		// the decorator's labels are updated on the UI thread; this may run in a job or a wizard's thread
		Display.getDefault().asyncExec(() -> ProjectSelectionManager.getInstance().updateProjectDecoration());
		if (monitor != null) {
			monitor.done();
		}
	}

	/**
	 * @return the configurations of the example launch type that name the project oldName. None
	 *         when a project of that name still exists (a copy): they stay with it.
	 */
	@Override
	protected ILaunchConfiguration[] getLaunchConfigurations(String oldName) {
		List<ILaunchConfiguration> result = new ArrayList<ILaunchConfiguration>();
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationType type = manager.getLaunchConfigurationType(SampleLaunchDelegate.LAUNCH_TYPE_ID);
		if ((type == null) || ResourcesPlugin.getWorkspace().getRoot().getProject(oldName).exists()) {
			return new ILaunchConfiguration[0];
		}
		try {
			for (ILaunchConfiguration configuration : manager.getLaunchConfigurations(type)) {
				if (oldName.equals(configuration.getAttribute(SampleLaunchDelegate.ATTR_PROJECT, ""))) { //$NON-NLS-1$
					result.add(configuration);
				}
			}
		} catch (CoreException e) {
			logger.error("Could not read the launch configurations: {}", e.getMessage());
		}
		return result.toArray(new ILaunchConfiguration[0]);
	}

	@Override
	protected Map<String, ? extends Object> getNewLaunchConfigurationAttributes(ILaunchConfiguration configuration) {
		try {
			Map<String, Object> attributes = new HashMap<String, Object>(configuration.getAttributes());
			attributes.put(SampleLaunchDelegate.ATTR_PROJECT, project.getName());
			return attributes;
		} catch (CoreException e) {
			logger.error("Could not read the launch configuration {}: {}", configuration.getName(), e.getMessage());
			return null;
		}
	}

	/**
	 * After the core's work, rewrites the project name in the project's scripts. This runs inside a
	 * resource change notification, where the workspace cannot be changed, hence the job.
	 */
	@Override
	public void projectRenamed(final String oldName, final String newName) {
		super.projectRenamed(oldName, newName);
		if (project == null) {
			return;
		}
		new WorkspaceJob("Renaming the project in its scripts...") {
			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
				for (IResource member : project.members()) {
					if ((member instanceof IFile) && "sh".equals(member.getFileExtension())) { //$NON-NLS-1$
						try {
							ProjectRenameHelper.renameFile(member, oldName, newName, projectNameLine(), null);
						} catch (IOException e) {
							logger.error("Could not rename the project in {}: {}", member.getName(), e.getMessage());
						}
						member.refreshLocal(IResource.DEPTH_ZERO, monitor);
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
}
