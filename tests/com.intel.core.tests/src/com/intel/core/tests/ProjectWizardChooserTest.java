/*
 * Drives the New, Import and Convert project commands through the handler service, as a menu
 * would, and then works the wizard that opens. Convert marks an existing project with the sample
 * type. New builds a board project through the example wizard's pages. Import brings in an outside
 * folder whose .project was edited to a new name. The last test contributes two wizards to the
 * projectWizard extension point at runtime, checks that the registry reader accepts only the one
 * with a projectTypeId, and opens the chooser for two sets of types to see it either enter that
 * wizard or refuse with an error. The helpers execute, page, close and button do their widget work
 * on the UI thread.
 */
package com.intel.core.tests;

import static com.intel.core.tests.NewProjectWizardTest.pageTree;
import static com.intel.core.tests.NewProjectWizardTest.press;
import static com.intel.core.tests.NewProjectWizardTest.select;
import static com.intel.core.tests.ProjectSelectionTest.project;
import static com.intel.core.tests.TestSupport.check;
import static com.intel.core.tests.TestSupport.checkEquals;
import static com.intel.core.tests.TestSupport.find;
import static com.intel.core.tests.TestSupport.ui;
import static com.intel.core.tests.TestSupport.waitFor;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ContributorFactoryOSGi;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.internal.wizards.datatransfer.WizardProjectsImportPage;
import org.eclipse.ui.wizards.datatransfer.ExternalProjectImportWizard;
import org.osgi.framework.FrameworkUtil;

import com.intel.core.example.sample.SampleConvertWizard;
import com.intel.core.example.sample.SampleProjectTypeFactory;
import com.intel.core.project.ProjectPreferences;
import com.intel.core.project.ProjectSelectionManager;
import com.intel.core.project.ProjectWizardRegistryReader;
import com.intel.core.ui.wizard.old.NewProjectWizard;
import com.intel.core.ui.wizard.old.WizardSelectionPage;

/** The New, Import and Convert project commands and their wizard chooser. */
public class ProjectWizardChooserTest {
	/**
	 * The chooser's error message expected when no wizard fits the given project types.
	 */
	private static final String UNSUPPORTED = "This feature is not supported on this platform.";

	/** Runs the command as a menu does; its modal dialog runs its own event loop. */
	private static WizardDialog execute(String commandId) throws Exception {
		ui(() -> {
			// Posted with asyncExec rather than run inside ui(): the command opens a modal dialog
			// that would not return until closed, and the test thread would never get back control
			// to find it.
			Display.getCurrent().asyncExec(() -> {
				try {
					PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(commandId, null);
				} catch (Exception e) {
					// Thrown on the UI thread, so it does not reach the test; the test then fails
					// only as "opened no wizard dialog" after the wait.
					throw new IllegalStateException(e);
				}
			});
			return null;
		});
		// A one-element array lets the lambdas hand the found dialog back to this method.
		WizardDialog[] dialog = new WizardDialog[1];
		check(waitFor(() -> {
			try {
				dialog[0] = ui(() -> {
					for (Shell shell : Display.getCurrent().getShells()) {
						// A shell counts only once its WizardDialog shows a page, so a dialog
						// still being built is passed over until a later poll.
						if (shell.getData() instanceof WizardDialog && ((WizardDialog) shell.getData()).getCurrentPage() != null) {
							return (WizardDialog) shell.getData();
						}
					}
					return null;
				});
			} catch (Exception e) {
			}
			return dialog[0] != null;
		}, 10000), commandId + " opened no wizard dialog");
		return dialog[0];
	}

	private static IWizardPage page(WizardDialog dialog) throws Exception {
		ui(() -> null);
		return ui(() -> dialog.getCurrentPage());
	}

	private static void close(WizardDialog dialog) throws Exception {
		// Closes only if the shell still exists; after Finish has disposed it, the or-chain stops
		// before close() is called.
		ui(() -> dialog.getShell() == null || dialog.getShell().isDisposed() || dialog.close());
	}

	/**
	 * Depth-first search for the button whose data is the given dialog button id, the way JFace
	 * dialogs tag their buttons; null when none is found.
	 */
	private static Button button(Composite parent, int id) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Button && Integer.valueOf(id).equals(child.getData())) {
				return (Button) child;
			}
			Button found = child instanceof Composite ? button((Composite) child, id) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public void testConvertCommandEntersOnlyWizardAndConverts() throws Exception {
		IProject project = project("wizConvert", false);
		WizardDialog dialog = execute("com.intel.core.commands.convertProject");
		try {
			IWizardPage page = page(dialog);
			// The command is expected to skip the chooser and open the convert wizard itself, so
			// its page has no previous page to go Back to.
			check(page.getWizard() instanceof SampleConvertWizard, "the only convert wizard was not entered: " + page);
			check(page.getPreviousPage() == null, "Back leads to the chooser");
			ui(() -> {
				// SWT's setSelection fires no event, so a Selection event is sent to let the page
				// take the wizConvert row before Finish is pressed through its button's listeners.
				Table table = (Table) page.getControl();
				table.setSelection(Arrays.stream(table.getItems()).filter(i -> i.getText().equals("wizConvert"))
						.findFirst().get());
				table.notifyListeners(SWT.Selection, new Event());
				button(dialog.getShell(), IDialogConstants.FINISH_ID).notifyListeners(SWT.Selection, new Event());
				return null;
			});
			// Finish closes the dialog on the UI thread; the close is polled before the nature is
			// checked.
			check(waitFor(() -> {
				try {
					return ui(() -> dialog.getShell() == null || dialog.getShell().isDisposed());
				} catch (Exception e) {
					return false;
				}
			}, 5000), "Finish did not close the dialog");
			check(project.hasNature(SampleProjectTypeFactory.PROJECT_TYPE_ID), "the project was not converted");
		} finally {
			// Runs after a failed check too, so an open dialog does not remain for later tests.
			close(dialog);
		}
	}

	/** The example's board project wizard is the only new-project wizard: entered directly, Finish makes the project. */
	public void testNewCommandEntersBoardProjectWizard() throws Exception {
		WizardDialog dialog = execute("com.intel.core.commands.newProject");
		try {
			IWizardPage page = page(dialog);
			// The fully qualified name tells this wizard apart from the older NewProjectWizard
			// imported for the chooser.
			check(page.getWizard() instanceof com.intel.core.ui.wizard.newProject.NewProjectWizard, "not the board project wizard: " + page);
			// Each step works the page the previous Next led to: board choice, an address field, a
			// further page left at its defaults, then the template tree and the project name.
			ui(() -> {
				select(pageTree(dialog), "Example Board A");
				press(dialog, "Next");
				find(NewProjectWizardTest.page(dialog), Text.class).get(0).setText("192.168.7.3");
				press(dialog, "Next");
				press(dialog, "Next");
				select(pageTree(dialog), "Getting Started", "Hello");
				find(NewProjectWizardTest.page(dialog), Text.class).get(0).setText("wizNewBoard");
				press(dialog, "Finish");
				return null;
			});
		} finally {
			close(dialog);
		}
		// Checked after the dialog is closed; Finish must have made the project and selected it by
		// then.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("wizNewBoard");
		check(project.hasNature(SampleProjectTypeFactory.PROJECT_TYPE_ID), "the project was not made");
		checkEquals(project, ProjectSelectionManager.getInstance().getSelectedProject(), "the selected project");
	}

	/** A project folder outside the workspace whose stored name differs: imported, its type follows the new name. */
	public void testImportCommandImportsProjectFolder() throws Exception {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		// A folder next to the workspace directory rather than inside it, so the import must keep
		// the project at that location.
		java.io.File folder = workspace.getRoot().getLocation().removeLastSegments(1).append("external/wizImpOld").toFile();
		IProjectDescription description = workspace.newProjectDescription("wizImpOld");
		description.setLocation(new Path(folder.getPath()));
		IProject original = workspace.getRoot().getProject("wizImpOld");
		// The project is created at the outside location, then project() opens it and adds the
		// sample type, whose preferences store the name wizImpOld.
		original.create(description, null);
		project("wizImpOld", true);
		check(waitFor(() -> "wizImpOld".equals(new ProjectPreferences(original).getProjectName())
				&& original.getFile(".settings/" + ProjectPreferences.PREFERENCE_NODE_ID + ".prefs").exists(), 10000), "not stored");
		original.delete(false, true, null);
		java.nio.file.Path dotProject = folder.toPath().resolve(".project");
		// Editing the name in .project makes the folder import as wizImpNew while its preferences
		// still store wizImpOld, so the stored name has to follow.
		Files.writeString(dotProject, Files.readString(dotProject).replace("<name>wizImpOld</name>", "<name>wizImpNew</name>"));

		WizardDialog dialog = execute("com.intel.core.commands.importProject");
		try {
			IWizardPage page = page(dialog);
			check(page.getWizard() instanceof ExternalProjectImportWizard, "not the existing-projects import wizard: " + page);
			// The page is filled from the folder directly rather than through its directory field,
			// and Finish then imports what it lists.
			ui(() -> {
				((WizardProjectsImportPage) page).updateProjectsList(folder.getPath());
				press(dialog, "Finish");
				return null;
			});
		} finally {
			close(dialog);
		}
		IProject project = workspace.getRoot().getProject("wizImpNew");
		// The imported project must stay at the outside folder rather than be copied into the
		// workspace.
		check(project.isOpen() && project.getLocation().toFile().equals(folder), "the folder was not imported");
		check(waitFor(() -> "wizImpNew".equals(new ProjectPreferences(project).getProjectName()), 5000),
				"the stored project name did not follow");
	}

	/** The chooser of the tests' category, offering only the wizards of the given project types. */
	private static IWizardPage chooser(Set<String> projectTypeIds) throws Exception {
		// The anonymous subclass points the chooser at the tests' category in place of its default
		// parent category.
		WizardDialog dialog = ui(() -> {
			WizardDialog wizardDialog = new WizardDialog(Display.getCurrent().getActiveShell(),
					new NewProjectWizard(new HashSet<String>(projectTypeIds)) {
						@Override
						protected String getParentCategory() {
							return "com.intel.core.tests.category";
						}
					});
			// A non-blocking open lets the page be read while the dialog is up; the finally closes
			// the dialog, so the caller inspects the page of a dialog already closed.
			wizardDialog.setBlockOnOpen(false);
			wizardDialog.open();
			return wizardDialog;
		});
		try {
			return page(dialog);
		} finally {
			close(dialog);
		}
	}

	/**
	 * projectTypeId is passed either empty or as a complete attribute with its leading space; the
	 * id doubles as the name, and each wizard has SampleConvertWizard as its class.
	 */
	private static String wizard(String id, String projectTypeId) {
		return "<wizard id=\"" + id + "\" name=\"" + id + "\" category=\"com.intel.core.tests.category/com.intel.core.tests.sub\" class=\""
				+ SampleConvertWizard.class.getName() + "\"" + projectTypeId + "><description>d</description></wizard>";
	}

	/** Contributes two wizards in a subcategory of a category of their own, which stays: the workbench cannot take it back. */
	public void testWizardsFilteredByProjectTypeAndRefusedWithoutOne() throws Exception {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// addContribution needs the registry's temporary user token, reached through the
		// registry's runtime class.
		Object token = registry.getClass().getMethod("getTemporaryUserToken").invoke(registry);
		String xml = "<plugin><extension point=\"com.intel.core.projectWizard\"><category id=\"com.intel.core.tests.category\""
				+ " name=\"Tests\"/><category id=\"com.intel.core.tests.sub\" name=\"Sub\""
				+ " parentCategory=\"com.intel.core.tests.category\"/>" + wizard("com.intel.core.tests.noType", "")
				+ wizard("com.intel.core.tests.typed", " projectTypeId=\"" + SampleProjectTypeFactory.PROJECT_TYPE_ID + "\"")
				+ "</extension></plugin>";
		// persist is false, so the contribution is not saved in the registry cache.
		check(registry.addContribution(new ByteArrayInputStream(xml.getBytes()),
				ContributorFactoryOSGi.createContributor(FrameworkUtil.getBundle(getClass())), false, "wizards", null, token),
				"the wizards were not contributed");
		ProjectWizardRegistryReader reader = ProjectWizardRegistryReader.getInstance();
		check(waitFor(() -> reader.findWizard("com.intel.core.tests.noType") != null, 5000), "not registered");
		// checkWizard is private, so it is found by name among the declared methods and made
		// accessible before each call.
		Method checkWizard = Arrays.stream(ProjectWizardRegistryReader.class.getDeclaredMethods())
				.filter(m -> m.getName().equals("checkWizard")).findFirst().get();
		checkWizard.setAccessible(true);
		checkEquals(false, checkWizard.invoke(reader, reader.findWizard("com.intel.core.tests.noType")),
				"a wizard without a projectTypeId was accepted");
		checkEquals(true, checkWizard.invoke(reader, reader.findWizard("com.intel.core.tests.typed")),
				"a wizard with a projectTypeId was refused");

		// With the sample type only the typed wizard fits and is entered directly; with a type
		// that no wizard declares, the chooser stays on its selection page and shows the
		// unsupported message.
		IWizardPage page = chooser(Set.of(SampleProjectTypeFactory.PROJECT_TYPE_ID));
		check(page.getWizard() instanceof SampleConvertWizard, "the only wizard of the project type was not entered: " + page);
		page = chooser(Set.of("com.intel.core.tests.otherType"));
		check(page instanceof WizardSelectionPage, "a wizard of another project type was offered: " + page);
		checkEquals(UNSUPPORTED, page.getErrorMessage(), "with another project type");
	}
}
