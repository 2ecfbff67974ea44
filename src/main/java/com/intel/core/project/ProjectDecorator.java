package com.intel.core.project;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;

/**
 * Decorator com.intel.core.decorator: lets the default project type of a project decorate it.
 */
public class ProjectDecorator extends LabelProvider implements ILightweightLabelDecorator {

	@Override
	public void decorate(Object element, IDecoration decoration) {
		// Only projects of a registered type have a default project type to ask.
		if (element instanceof IProject && ProjectManager.getInstance().isSupportedProject((IProject) element)) {
			ProjectType projectType = ProjectManager.getInstance().getDefaultProjectTypeForProject((IProject) element);
			if (projectType != null) {
				projectType.decorate(decoration);
			}
		}
	}
}
