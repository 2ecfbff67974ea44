package com.intel.core.ui.wizard;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Interface which allow to perform post process action after project was created
 *
 */
public interface IProjectPostProcessProvider {
	/**
	 * Runs after project creation, reporting progress through the given monitor.
	 */
	boolean postProcess(IProject project, IProgressMonitor monitor);
}
