package com.intel.core.example.sample;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Run As / Debug As on an example project or one of its files: launches the project's
 * configuration of the example launch type, made on first use.
 */
public class SampleLaunchShortcut implements ILaunchShortcut {

	@Override
	public void launch(ISelection selection, String mode) {
		if (selection instanceof IStructuredSelection) {
			launch(Adapters.adapt(((IStructuredSelection) selection).getFirstElement(), IResource.class), mode);
		}
	}

	@Override
	public void launch(IEditorPart editor, String mode) {
		launch(Adapters.adapt(editor.getEditorInput(), IResource.class), mode);
	}

	private void launch(IResource resource, String mode) {
		if (resource == null) {
			return;
		}
		try {
			DebugUITools.launch(getLaunchConfiguration(resource.getProject()), mode);
		} catch (CoreException e) {
			StatusManager.getManager().handle(e.getStatus(), StatusManager.SHOW | StatusManager.LOG);
		}
	}

	/**
	 * @return the project's configuration of the example launch type; a new one (named after the
	 *         project, mapped to it) when it has none
	 */
	public static ILaunchConfiguration getLaunchConfiguration(IProject project) throws CoreException {
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationType type = manager.getLaunchConfigurationType(SampleLaunchDelegate.LAUNCH_TYPE_ID);
		for (ILaunchConfiguration configuration : manager.getLaunchConfigurations(type)) {
			if (project.getName().equals(configuration.getAttribute(SampleLaunchDelegate.ATTR_PROJECT, ""))) { //$NON-NLS-1$
				return configuration;
			}
		}
		ILaunchConfigurationWorkingCopy copy = type.newInstance(null,
				manager.generateLaunchConfigurationName(project.getName()));
		copy.setAttribute(SampleLaunchDelegate.ATTR_PROJECT, project.getName());
		copy.setMappedResources(new IResource[] { project });
		return copy.doSave();
	}
}
