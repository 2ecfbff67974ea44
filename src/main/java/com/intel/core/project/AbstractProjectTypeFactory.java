package com.intel.core.project;

import com.intel.core.ISupportTarget;
import com.intel.core.example.IExample;
import com.intel.core.example.IExampleProvider;
import com.intel.core.platform.IPlatform;
import com.intel.core.platform.PlatformConfiguration;
import com.intel.core.ui.platform.ConfigurationEditor;
import com.intel.core.ui.platform.ConfigurationEditorViewer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

/**
 * Defines a factory for creating project types.
 */

public abstract class AbstractProjectTypeFactory implements ISupportTarget, Comparable<AbstractProjectTypeFactory> {
	// Reference to the logger.
	private final Logger logger =
			LogManager.getLogger("com.intel.core");

	public abstract boolean isSupportEnabled(
			PlatformConfiguration configuration);

	/**
	 * Gets the id to uniquely identify the project type.
	 *
	 * @return The id of the project type.
	 */
	public abstract String getProjectTypeId();

	/**
	 * Gets the short name to be used in the UI.
	 *
	 * @return The name of the project type.
	 */
	public abstract String getProjectTypeName();

	/**
	 * Gets the full description to be used for tool tips and in the help.
	 *
	 * @return The description of the project type.
	 */
	public abstract String getProjectTypeDescription();

	/**
	 * Gets the perspective to which the IDE should switch when a project of this type is selected.
	 *
	 * @return The id of the perspective.
	 */
	public abstract String getPreferredPerspectiveId();

	/**
	 * Check if the target supports the specified example.
	 * <b>Note</b>: Multiple targets can support the same example.
	 *
	 * @param provider The example provider.
	 * @param example The example that should be tested.
	 *
	 * @return TRUE if the target supports the example, FALSE otherwise.
	 */
	public abstract boolean supportsExample(
			IExampleProvider provider,
			IExample example);

	/**
	 * Check if the target supports the creating projects from the given example.
	 * Some examples might support projects for only a subset of the targets.
	 *
	 * @param provider The example provider.
	 * @param example The example that should be tested.
	 * @param platformConfiguration The platform configuration that should be tested.
	 *
	 * @return TRUE if the target supports the creation of a project from the example, FALSE otherwise.
	 */
	public abstract boolean supportsExampleProjectCreation(
			IExampleProvider provider,
			IExample example,
			PlatformConfiguration platformConfiguration);

	/**
	 * Tries to get the project type nature of this factory from the provided project.
	 *
	 * @param project The project to inspect. Must not be null.
	 *
	 * @return The project type, or null if the project does not have it.
	 */
	public ProjectType getProjectTypeFor(
			IProject project) {
		// Fails fast with a clear message instead of failing later inside ProjectManager.
		if (project == null) {
			throw new NullPointerException("Project is not allowed to be null.");
		}

		// 1. If the project does not have the nature id assigned return null.
		ProjectManager projectManager =
				ProjectManager.getInstance();
		// The manager is asked first, so getNature is only called for projects that carry this id.
		if (!projectManager.hasProjectType(
				project,
				this.getProjectTypeId())) {
			return null;
		}

		// 2. If the project has this nature assigned, check if it's the expected
		// one.
		try {
			IProjectNature nature =
					project.getNature(this.getProjectTypeId());
			// A nature of some other class registered under the same id yields null rather than a
			// ClassCastException.
			if (!(nature instanceof ProjectType)) {
				return null;
			}

			return (ProjectType) nature;
		} catch (CoreException exception) {
			this.logger.error(
					"Failed to get project nature with id {} from project {}: {}",
					this.getProjectTypeId(),
					project.getName(),
					exception.getMessage());
			return null;
		}
	}

	/**
	 * Gets the editor for the selected configuration and platform.
	 *
	 * @param viewer The platform configuration viewer.
	 * @param platform The selected platform.
	 *
	 * @return The configuration editor.
	 */
	public abstract ConfigurationEditor createConfigurationEditor(
			ConfigurationEditorViewer viewer,
			IPlatform platform);

	/**
	 * Creates a project creator.
	 *
	 * @return The AbstractProjectCreator of this project type factory.
	 */

	public abstract AbstractProjectCreator createProjectCreator();

	/**
	 * Compare to another project type factory.
	 *
	 * @param compare The factory to compare to.
	 *
	 * @return < 0: This factory is less than the compare factory and should be before it.
	 * 0: The factories are equal.
	 * > 0: This factory is greater than the compare factory and should be after it.
	 */
	@Override
	public int compareTo(
			AbstractProjectTypeFactory compare) {
		// Orders by project type name using case-sensitive String order. If either name is null
		// the factories count as equal. compare itself must not be null.
		int compareTo =
				0;
		if ((compare.getProjectTypeName() != null) && (getProjectTypeName() != null)) {
			compareTo =
					getProjectTypeName().compareTo(compare.getProjectTypeName());
		}
		return compareTo;
	}
}
