/*
 * Tests attaching the sample project type to a project and detaching it, and how a project's
 * identity carries over when its name changes. Adding the type must leave a single nature and list
 * the project as supported, and removing it must undo both. typedProject builds a project with a
 * main.sh script and waits for its preferences file. A rename through IProject.move, or a delete
 * followed by an import from a renamed folder, must then be followed into the launch
 * configuration, the stored project name, the selected project and the script text, as
 * checkFollowed verifies. The last test drives ProjectRenameHelper.renameFile directly on a file's
 * lines.
 */
package com.intel.core.tests;

import static com.intel.core.tests.ProjectSelectionTest.project;
import static com.intel.core.tests.TestSupport.check;
import static com.intel.core.tests.TestSupport.checkEquals;
import static com.intel.core.tests.TestSupport.waitFor;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;

import com.intel.commons.Regexpair;
import com.intel.core.example.sample.SampleLaunchDelegate;
import com.intel.core.example.sample.SampleLaunchShortcut;
import com.intel.core.example.sample.SampleProjectType;
import com.intel.core.example.sample.SampleProjectTypeFactory;
import com.intel.core.project.ProjectManager;
import com.intel.core.project.ProjectPreferences;
import com.intel.core.project.ProjectRenameHelper;
import com.intel.core.project.ProjectSelectionManager;

/** Project types added and removed; a rename or an import follows into preferences, launch configurations, scripts. */
public class ProjectTypeTest {
	/**
	 * The same id serves as the project type id and, below, as the nature id tested with
	 * hasNature.
	 */
	private static final String TYPE = SampleProjectTypeFactory.PROJECT_TYPE_ID;
	private final IWorkspace workspace = ResourcesPlugin.getWorkspace();
	private final IWorkspaceRoot root = workspace.getRoot();
	private final ProjectManager manager = ProjectManager.getInstance();

	public void testAddAndRemoveProjectType() throws Exception {
		IProject project = project("typeNature", false);
		// Both adds must report true, and the nature count that follows shows the second add put
		// no second nature on the project.
		check(manager.addProjectTypeToProject(TYPE, project) && manager.addProjectTypeToProject(TYPE, project),
				"adding the project type failed");
		checkEquals(1, project.getDescription().getNatureIds().length, "natures after adding the type twice");
		check(manager.getDefaultProjectTypeForProject(project) instanceof SampleProjectType,
				"the default project type was not read from the project's preferences");
		check(Arrays.asList(manager.getSupportedProjects()).contains(project), "not listed as a supported project");

		check(manager.removeProjectTypeFromProject(TYPE, project), "removing the project type failed");
		check(!project.hasNature(TYPE) && !manager.isSupportedProject(project), "the project type was not removed");
		check(!Arrays.asList(manager.getSupportedProjects()).contains(project), "still listed as a supported project");
	}

	/** A project with its script and launch configuration, its preferences on disk. */
	private IProject typedProject(String name) throws Exception {
		IProject project = project(name, true);
		// The script holds the project's own name in a PROJECT="..." line, which checkFollowed
		// expects rewritten to the new name.
		project.getFile("main.sh").create(new ByteArrayInputStream(("PROJECT=\"" + name + "\"\n").getBytes()), true, null);
		// The preferences file appears asynchronously; waiting for it means the stored name exists
		// on disk before any rename, delete or import.
		check(waitFor(() -> project.getFile(".settings/" + ProjectPreferences.PREFERENCE_NODE_ID + ".prefs").exists(), 10000),
				"the project preferences were not saved");
		return project;
	}

	/** files: the mapped files besides the project, by name. */
	private void checkFollowed(String oldName, String newName, String... files) throws Exception {
		// The project is looked up by the new name, because after a move or an import the old
		// handle no longer names it.
		IProject project = root.getProject(newName);
		// The expected mapped resources, in order: the project first, then each named file
		// resolved under the new project, so typeRenOld.sh is expected as
		// /typeRenNew/typeRenOld.sh with its own name kept.
		List<IResource> mapped = new ArrayList<IResource>(List.of(project));
		for (String file : files) {
			mapped.add(project.getFile(file));
		}
		ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
		// Only a configuration already named after the new project is inspected; it must also
		// store the new name as its project attribute and map exactly the expected resources in
		// order, and an exception while reading counts as not yet followed.
		check(waitFor(() -> {
			try {
				for (ILaunchConfiguration configuration : launchManager.getLaunchConfigurations(
						launchManager.getLaunchConfigurationType(SampleLaunchDelegate.LAUNCH_TYPE_ID))) {
					if (configuration.getName().equals(newName)) {
						return newName.equals(configuration.getAttribute(SampleLaunchDelegate.ATTR_PROJECT, ""))
								&& Arrays.equals(mapped.toArray(), configuration.getMappedResources());
					}
				}
			} catch (Exception e) {
			}
			return false;
		}, 10000), "the launch configuration of " + oldName + " did not follow to " + newName);
		check(waitFor(() -> newName.equals(new ProjectPreferences(project).getProjectName()), 5000), "stored project name");
		// Both callers clear the selection before the rename or import, so this passes only if
		// that operation itself made the renamed project the selected one.
		checkEquals(project, ProjectSelectionManager.getInstance().getSelectedProject(), "the selected project");
		IFile script = project.getFile("main.sh");
		check(waitFor(() -> {
			try {
				// The script is read from disk through its location, so the check sees what was
				// actually written rather than workspace state.
				return Files.readString(script.getLocation().toFile().toPath()).equals("PROJECT=\"" + newName + "\"\n");
			} catch (Exception e) {
				return false;
			}
		}, 5000), "the project name in main.sh was not rewritten");
	}

	public void testRenameFollowsIntoPreferencesLaunchConfigurationAndSelection() throws Exception {
		IProject project = typedProject("typeRenOld");
		// The working copy is changed to map a second resource besides the project, then saved
		// before the move.
		ILaunchConfigurationWorkingCopy copy = SampleLaunchShortcut.getLaunchConfiguration(project).getWorkingCopy();
		// a file named like the project: only the project's segment of its path follows
		copy.setMappedResources(new IResource[] { project, project.getFile("typeRenOld.sh") });
		copy.doSave();
		ProjectSelectionManager.getInstance().setSelectedProject(null);
		// as Project Explorer's Rename does it
		IProjectDescription description = project.getDescription();
		// Moving with a description whose name changed renames the project in place; force is
		// true.
		description.setName("typeRenNew");
		project.move(description, true, null);
		checkFollowed("typeRenOld", "typeRenNew", "typeRenOld.sh");
	}

	public void testImportUnderAnotherNameIsHandledAsRename() throws Exception {
		IProject original = typedProject("typeImpOrig");
		// deleteContent false removes the project from the workspace but keeps its folder on disk,
		// .project and .settings included.
		original.delete(false, true, null);
		check(!original.exists(), "the original project is still there");
		java.io.File folder = root.getLocation().append("typeImpOrig").toFile();
		// The folder is renamed with java.io, outside the workspace API, so the workspace learns
		// of typeImpNew only through the create below.
		check(folder.renameTo(root.getLocation().append("typeImpNew").toFile()), "the project folder was not moved");
		SampleLaunchShortcut.getLaunchConfiguration(original);
		ProjectSelectionManager.getInstance().setSelectedProject(null);
		// created and opened in one operation, with the refresh done at once
		IProject project = root.getProject("typeImpNew");
		// The loaded .project still carries the old name, so the description is renamed before the
		// project is created under typeImpNew.
		IProjectDescription description = workspace.loadProjectDescription(new Path(
				root.getLocation().append("typeImpNew/.project").toString()));
		description.setName("typeImpNew");
		workspace.run(monitor -> {
			project.create(description, monitor);
			project.open(monitor);
		}, null);
		// No extra files are named: the launch configuration must map the project alone.
		checkFollowed("typeImpOrig", "typeImpNew");
	}

	public void testRenameFileDefaultPatternAndException() throws Exception {
		IFile file = project("typeRenameFile", false).getFile("names.h");
		// Four lines: a name= assignment, a line starting with the old name beside the look-alike
		// demoX1, a line starting with keep, and a line without the name.
		file.create(new ByteArrayInputStream("name=demo.1\ndemo.1 demoX1\nkeep demo.1\nother\n".getBytes()), true, null);
		java.nio.file.Path path = file.getLocation().toFile().toPath();
		// With no constraints and no exception, every occurrence of demo.1 changes while demoX1
		// stays, so the dot in the old name is matched literally.
		ProjectRenameHelper.renameFile(file, "demo.1", "next", null, null);
		checkEquals("name=next\nnext demoX1\nkeep next\nother\n", Files.readString(path), "default pattern");
		// With the exception keep, the line holding keep is left as "keep next" while the others
		// change.
		ProjectRenameHelper.renameFile(file, "next", "last", null, "keep");
		checkEquals("name=last\nlast demoX1\nkeep next\nother\n", Files.readString(path), "with the exception 'keep'");
		// a line is rewritten by the first constraint that matches it, not only by the first one
		ProjectRenameHelper.renameFile(file, "last", "final", new ArrayList<Regexpair>(List.of(
				new Regexpair("(PROJECT=\")%(\")", "$1%$2"), new Regexpair("(name=)%", "$1%"))), null);
		// With constraints given, a line that none of them matches keeps the old name: "last
		// demoX1" stays, while name=last becomes name=final through the second pair, since no line
		// carries PROJECT=".
		checkEquals("name=final\nlast demoX1\nkeep next\nother\n", Files.readString(path), "with two constraints");
	}
}
