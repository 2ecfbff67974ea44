package com.intel.core.project;

import com.intel.core.example.IExample;
import com.intel.core.platform.PlatformConfiguration;
import com.intel.core.ui.wizard.newProject.AbstractWizardCustomPage;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Abstract class for project creators. Performs the validation of the name and example and creates a new project.
 */
public abstract class AbstractProjectCreator {
	// Reference to the logger.
	protected static Logger logger =
			LogManager.getLogger("com.intel.core");

	// The project name.
	private String name =
			null;
	// The example to base the project on.
	private IExample example =
			null;
	// The platform configuration to use.
	private PlatformConfiguration platformConfiguration =
			null;
	// Warning message.
	private String message = null;
	// Error message.
	private String errorMessage = null;

	/**
	 * Gets the warning message.
	 *
	 * @return The warning message.
	 */
	public String getMessage() {
		return this.message;
	}

	/**
	 * Sets the warning message.
	 *
	 * @param message The warning message.
	 */
	protected void setMessage(
			String message) {
		this.message =
				message;
	}

	/**
	 * Gets the error message.
	 *
	 * @return The error message.
	 */
	public String getErrorMessage() {
		return this.errorMessage;
	}

	/**
	 * Sets the error message.
	 *
	 * @param message The error message.
	 */
	protected void setErrorMessage(
			String message) {
		this.errorMessage =
				message;
	}

	/**
	 * Gets the project name.
	 *
	 * @return The project name.
	 */
	public String getName() {
		// Never returns null, so callers can call isEmpty and matches directly.
		return this.name != null ? this.name : "";
	}

	/**
	 * Sets the project name.
	 *
	 * @param name The project name.
	 */
	public void setName(
			String name) {
		this.name =
				name;
	}

	/**
	 * Gets the project example.
	 *
	 * @return The project example.
	 */
	public IExample getExample() {
		return this.example;
	}

	/**
	 * Sets the project example.
	 *
	 * @param example The project example.
	 */
	public void setExample(
			IExample example) {
		this.example =
				example;
	}

	/**
	 * Gets the project platform configuration.
	 *
	 * @return The project platform configuration.
	 */
	public PlatformConfiguration getPlatformConfiguration() {
		return this.platformConfiguration;
	}

	/**
	 * Sets the project platform configuration.
	 *
	 * @param platformConfiguration The project platform configuration.
	 */
	public void setPlatformConfiguration(
			PlatformConfiguration platformConfiguration) {
		this.platformConfiguration =
				platformConfiguration;
	}

	/**
	 * Gets the location of the projects of workspace, on the disc.
	 *
	 * @return The location of the projects of workspace, on the disc.
	 */
	protected File getProjectsLocation() {
		IWorkspace workspace =
				ResourcesPlugin.getWorkspace();
		return workspace.getRoot().getLocation().toFile();
	}

	/**
	 * Gets project location, based on the project name.
	 *
	 * @return The absolute path of created project's root folder.
	 */
	protected File getLocation() {
		File baseLocation =
				getProjectsLocation();
		String projectName =
				getName();

		// Null when no name is set yet; checkLocationNotInUse treats null as free.
		if ((baseLocation != null) && (!projectName.isEmpty())) {
			return new File(
					baseLocation,
					projectName);
		} else {
			return null;
		}
	}

	/**
	 * Check if the project name is not illegal. Sets the message and error messages.
	 *
	 * @return TRUE if the project name is valid, FALSE otherwise.
	 */
	protected boolean checkProjectName() {
		// An empty name sets only the warning message, not the error. "\\w*" allows only ASCII
		// letters, digits and underscore, so "my-app" and "my app" fail and "2app" fails the next
		// check. The duplicate check ignores case, so "Demo" clashes with an existing "demo".
		String localProjectName =
				this.getName();

		if (localProjectName.isEmpty()) {
			this.setMessage("Select a project name");
			return false;
		} else if (!localProjectName.matches("\\w*")) {
			this.setErrorMessage("Special characters and whitespaces are not allowed.");
			return false;
		} else if (localProjectName.matches("\\d.*")) {
			this.setErrorMessage("Project name cannot start with a number.");
			return false;
		} else {
			IProject[] projects =
					ResourcesPlugin.getWorkspace().getRoot().getProjects();
			for (IProject project : projects) {
				if (project.getName().equalsIgnoreCase(localProjectName)) {
					this.setErrorMessage("A project with this name already exists.");
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Check if the project example is valid.
	 *
	 * @return TRUE if the project example is valid, FALSE otherwise and the message is set.
	 */
	protected boolean checkExample() {
		IExample localExample =
				this.getExample();

		if (localExample == null) {
			this.setMessage("Select an example");
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Check the location where project will be created is not used.
	 *
	 * @return TRUE if the location is not used, FALSE otherwise.
	 */
	protected boolean checkLocationNotInUse() {
		// Relies on checkProjectName having rejected an empty name first, because a null location
		// passes this check.
		File dest =
				getLocation();
		if ((dest != null) && dest.exists()) {
			this.setErrorMessage("New project location already exists, please use another project name.");
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Check that the user has access rights on the location where project will be created.
	 *
	 * @return TRUE if the user has the correct access rights, FALSE otherwise.
	 */
	protected boolean checkLocationAccesRights() {
		// Checks the workspace root, not the new project folder, which does not exist yet. A null
		// root passes.
		File location = getProjectsLocation();

		if (location != null) {
			if (!location.canRead() || !location.canWrite()) {
				setErrorMessage("Can not read or write to new project location.");
				return false;
			}
		}

		return true;
	}

	/**
	 * Validates the project settings.
	 *
	 * @return TRUE in case of success, FALSE otherwise.
	 */
	public boolean validate() {
		// Both messages are cleared so stale text from an earlier run does not remain. Checks stop
		// at the first failure, so at most one message is set. The name is checked before the
		// location because the location is derived from the name.
		this.setMessage(null);
		this.setErrorMessage(null);

		if (!this.checkProjectName()) {
			return false;
		}
		if (!this.checkExample()) {
			return false;
		}

		if (!this.checkLocationNotInUse()) {
			return false;
		}

		if (!this.checkLocationAccesRights()) {
			return false;
		}

		return true;
	}

	/**
	 * Gets extra custom pages for projects that need more user input.
	 *
	 * @return Array containing all the useful wizard pages or empty array if no extra pages are needed.
	 */
	public AbstractWizardCustomPage[] getCustomPages() {
		return new AbstractWizardCustomPage[0];
	}

	/**
	 * Creates a new project.
	 *
	 * @param monitor Progress monitor to show the progress while creating.
	 *
	 * @return The created project.
	 */
	public abstract IProject createNewProject(
			IProgressMonitor monitor);

	/**
	 * Adds the project type with the given nature id to the project.
	 *
	 * @param project The project.
	 * @param projectNatureId Nature id of the project type.
	 *
	 * @return TRUE if the nature was added, false otherwise.
	 */

	protected boolean setNatureId(
			IProject project,
			String projectNatureId) {
		return ProjectManager.getInstance().addProjectTypeToProject(
				projectNatureId,
				project);
	}

	/**
	 * Method used to clean an existing project before adding the project type.
	 *
	 * @param projectDirectory Directory of project.
	 */
	protected void cleanExistingProject(
			File projectDirectory) {
		// A null directory is only logged. deleteQuietly ignores files that are missing and
		// deletes the .settings folder with its contents, so this is safe to call on a fresh
		// directory.
		if (projectDirectory == null) {
			logger.warn("Project directory not cleaned, directory is null.");
		} else {
			FileUtils.deleteQuietly(new File(projectDirectory, ".launch"));
			FileUtils.deleteQuietly(new File(projectDirectory, ".settings"));
			FileUtils.deleteQuietly(new File(projectDirectory, ".project"));
			FileUtils.deleteQuietly(new File(projectDirectory, ".cproject"));
		}
	}
}
