/*
 * Defines a callback that is handed a project together with a progress monitor.
 */
package com.intel.core.project;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IProjectProcessObserver {

	public void process(
			IProject project,
			IProgressMonitor monitor);

}
