package com.intel.core.project;

import org.eclipse.core.resources.IProject;

/**
 * Listener to be notified when the project selection changes.
 */
public interface IProjectSelectionChangedListener {
	/**
	 * The project selection changed.
	 *
	 * @param oldSelectedProject The previous selected project. Can be null.
	 * @param newSelectedProject The currently selected project. Can be null.
	 */
	public void selectionChanged(
			IProject oldSelectedProject,
			IProject newSelectedProject);
}
