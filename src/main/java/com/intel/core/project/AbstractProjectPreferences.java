package com.intel.core.project;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Base class for the project type preferences. Provides save and read methods.
 */
public abstract class AbstractProjectPreferences {
	// Reference to the logger.
	protected final Logger logger =
			LogManager.getLogger("com.intel.core");
	// The preference node.
	protected final IEclipsePreferences preferences;
	// The project for which these preferences apply.
	protected final IProject project;

	/**
	 * Creates a new project preferences instance.
	 *
	 * @param project The project for which the preferences are read/written.
	 * @param nodeId The id of the preference node.
	 */
	public AbstractProjectPreferences(
			IProject project,
			String nodeId) {
		// The node is fetched once. Every read and write goes through this project-scoped node.
		this.project =
				project;

		ProjectScope projectScope =
				new ProjectScope(project);
		this.preferences =
				projectScope.getNode(nodeId);
	}

	/**
	 * Save the preferences.
	 */
	protected void save() {
		// Writing to disk runs in a workspace job, so put returns without waiting. The project
		// scheduling rule keeps the job from running alongside other jobs that lock the project.
		// Store errors are only logged, and the job still reports OK.
		if (this.preferences != null) {
			WorkspaceJob workspaceJob =
					new WorkspaceJob("Save project preferences") {
						@Override
						public IStatus runInWorkspace(
								IProgressMonitor monitor) throws CoreException {
							try {
								// flush only: sync() reloads the file and could undo a value put meanwhile
								AbstractProjectPreferences.this.preferences.flush();
							} catch (BackingStoreException exception) {
								AbstractProjectPreferences.this.logger.error(
										"Could not save project preferences, message: {}.",
										exception.getMessage());
							}
							return Status.OK_STATUS;
						}
					};
			workspaceJob.setRule(this.project);
			workspaceJob.schedule();
		}
	}

	/**
	 * Puts a value to the preferences.
	 *
	 * @param key The key or property under which the value is to be put.
	 * @param value The value to be set. Can be null; then it clears the value.
	 */
	protected void put(
			String key,
			String value) {
		// A null key is ignored. A null value removes the key. Every successful call schedules its
		// own save job, so several puts in a row schedule several jobs.
		if ((this.preferences != null) && (key != null)) {
			if (value != null) {
				this.preferences.put(
						key,
						value);
			} else {
				this.preferences.remove(key);
			}

			this.save();
		}
	}

	/**
	 * Gets a value from the preferences.
	 *
	 * @param key The key or property under which the value is saved.
	 *
	 * @return The value, returns null if the value is not found.
	 */
	protected String getString(
			String key) {
		// Null for a null key as well as for a key that is not stored.
		if ((this.preferences != null) && (key != null)) {
			return this.preferences.get(
					key,
					null);
		} else {
			return null;
		}
	}

	/**
	 * Get all existing keys from the project preferences.
	 *
	 * @return The list of keys or an empty list if no preferences are available or an error occurs.
	 */
	protected String[] getKeys() {
		if (this.preferences != null) {
			try {
				// Store errors are logged and turn into an empty array, never null.
				return this.preferences.keys();
			} catch (BackingStoreException exception) {
				this.logger.error(
						"Could not get the keys from the project preferences:\n{}.",
						exception.getMessage());
			}
		}

		return new String[0];
	}
}
