/*
 * Drives the new-project wizard, as the workbench's new-wizard registry yields it, page by page
 * with SWT events: board choice, board configuration and its validation, project type, example and
 * name. It then checks the created project, its stored platform configuration, the selected
 * project and the perspective switch. A second test runs the registered command asynchronously and
 * waits for a NewProjectWizard dialog to appear. A third feeds names straight to the project
 * creator. The static helpers find widgets on the current page and fire the events a user's clicks
 * would. They are only called inside ui(...), since SWT widgets may not be touched from other
 * threads.
 */
package com.intel.core.tests;

import static com.intel.core.tests.TestSupport.check;
import static com.intel.core.tests.TestSupport.checkEquals;
import static com.intel.core.tests.TestSupport.find;
import static com.intel.core.tests.TestSupport.ui;
import static com.intel.core.tests.TestSupport.waitFor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.wizards.IWizardDescriptor;

import com.intel.core.example.sample.SampleExample;
import com.intel.core.platform.PlatformConfiguration;
import com.intel.core.platform.PlatformManager;
import com.intel.core.project.AbstractProjectCreator;
import com.intel.core.project.ProjectManager;
import com.intel.core.project.ProjectSelectionManager;
import com.intel.core.ui.wizard.newProject.NewProjectWizard;

/** The new-project wizard as File > New finds it, and the creator's name rules. */
public class NewProjectWizardTest {
	/**
	 * Nature id the wizard-created project must carry; the creator test also uses it to look up
	 * the project type factory.
	 */
	static final String NATURE = "com.intel.core.example.projectType";

	public void testWizardCreatesSelectedProjectWithConfiguration() throws Exception {
		// The wizard is built from the registry descriptor rather than constructed directly, so
		// the test also checks that it is registered under this id and is a NewProjectWizard.
		WizardDialog dialog = ui(() -> {
			IWizardDescriptor descriptor = PlatformUI.getWorkbench().getNewWizardRegistry()
					.findWizard("com.intel.core.wizards.newProjectWizard");
			check(descriptor != null, "the new-project wizard is not in the new-wizard registry");
			INewWizard wizard = (INewWizard) descriptor.createWizard();
			check(wizard instanceof NewProjectWizard, "registered wizard is " + wizard);
			wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
			// Starting in the Debug perspective makes the final resource-perspective check
			// meaningful: it can only pass if finishing the wizard switched perspectives.
			activePage().setPerspective(PlatformUI.getWorkbench().getPerspectiveRegistry()
					.findPerspectiveWithId("org.eclipse.debug.ui.DebugPerspective"));
			WizardDialog d = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
			// With blocking on, open() would run its own event loop until the dialog closed, and
			// the test could never drive it.
			d.setBlockOnOpen(false);
			d.open();
			return d;
		});
		try {
			ui(() -> {
				// The board tree is the first Tree on the page; selecting "Example Board B" fires
				// a Selection event so the page reacts as it would to a click.
				select(pageTree(dialog), "Example Board B");
				press(dialog, "Next");
				// In widget order, the first field is the IP address and the second the memory
				// size, matching the keys of the configuration expected at the end.
				List<Text> fields = find(page(dialog), Text.class);
				fields.get(0).setText("192.168.7.2");
				// "abc" is not a whole number, so the page must keep Next disabled and show the
				// editor's message; "256" then makes the configuration valid.
				fields.get(1).setText("abc");
				check(!button(dialog, "Next").isEnabled(), "Next is enabled for an invalid configuration");
				checkEquals("Enter the memory size as a whole number of MB.", dialog.getCurrentPage().getErrorMessage(),
						"the editor's message");
				fields.get(1).setText("256");
				press(dialog, "Next");
				// With board B chosen, exactly one project type is listed.
				checkEquals(List.of("Example Shell Project"), labels(pageTree(dialog).getItems()), "project types");
				press(dialog, "Next");
				// Board B: only the example that runs on every board is offered.
				Tree examples = pageTree(dialog);
				// "Getting Started" is expanded on the way, so its children exist when the next
				// check reads them.
				select(examples, "Getting Started", "Hello");
				checkEquals(List.of("Hello"), labels(examples.getItems()[0].getItems()), "examples for Board B");
				Text name = find(page(dialog), Text.class).get(0);
				// Choosing an example fills the name field from the example's name.
				checkEquals("Hello", name.getText(), "name taken from the example");
				// A name with a leading digit breaks the creator's rule; the page must show the
				// creator's message and keep Finish disabled.
				name.setText("2wizard");
				checkEquals("Project name cannot start with a number.", dialog.getCurrentPage().getErrorMessage(),
						"the page shows the creator's message");
				check(!button(dialog, "Finish").isEnabled(), "Finish is enabled for a bad name");
				name.setText("WizardHello");
				press(dialog, "Finish");
				return null;
			});
		} finally {
			// Closing in finally keeps a failed check from leaving the dialog open for later
			// tests.
			ui(() -> dialog.close());
		}
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("WizardHello");
		check(project.isOpen() && project.hasNature(NATURE), "project not created with the nature");
		check(project.getFile("main.sh").exists(), "the example's main.sh was not copied");
		PlatformConfiguration expected = new PlatformConfiguration(
				PlatformManager.getInstance().getPlatformById("com.intel.core.example.boardB"),
				Map.of("ipAddress", "192.168.7.2", "memorySize", "256"));
		// PlatformConfiguration equality covers both the platform and the values, so a wrong board
		// or a wrong field fails here.
		checkEquals(expected, PlatformManager.getInstance().getPlatformConfiguration(project), "stored configuration");
		checkEquals(project, ProjectSelectionManager.getInstance().getSelectedProject(), "selected project");
		// The perspective switch may happen after the wizard returns, so the check is handed to
		// waitFor with a limit of 5000. An exception while reading the perspective counts as not
		// switched yet.
		check(waitFor(() -> {
			try {
				return ui(() -> activePage().getPerspective().getId()).equals("org.eclipse.ui.resourcePerspective");
			} catch (Exception e) {
				return false;
			}
		}, 5000), "the project type's perspective did not open");
		// Frees the name "WizardHello" so that a later run can create the project again.
		project.delete(true, null);
	}

	/** The command of the Intel menu opens the same wizard through LaunchNewProjectWizardHandler. */
	public void testCommandOpensWizard() throws Exception {
		Display display = Display.getDefault();
		// The command opens the wizard modally, so it runs asynchronously on the display and the
		// test finds the dialog through waitForWizard instead. A failing command is only printed;
		// the test then fails because no wizard appears.
		display.asyncExec(() -> {
			try {
				PlatformUI.getWorkbench().getService(IHandlerService.class)
						.executeCommand("com.intel.core.commands.newProjectWizard", null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		WizardDialog dialog = waitForWizard(NewProjectWizard.class);
		ui(() -> dialog.close());
	}

	public void testCreatorRefusesBadNames() throws Exception {
		// An existing "CaseClash" project makes "caseclash", which differs only in case, hit the
		// already-exists rule.
		IProject existing = ResourcesPlugin.getWorkspace().getRoot().getProject("CaseClash");
		existing.create(null);
		AbstractProjectCreator creator = ProjectManager.getInstance().getProjectTypeFactory(NATURE)
				.createProjectCreator();
		creator.setExample(new SampleExample(null, "hello", "Hello", "", null));
		// Each row holds a name, the expected message and the expected error message. validate()
		// must be true exactly when both are null. For example, "" gives false with only the
		// prompt as message, "my-app" gives false with only the special-character error, and
		// "Fresh_Name9" gives true with neither.
		String[][] cases = { { "", "Select a project name", null },
				{ "my app", null, "Special characters and whitespaces are not allowed." },
				{ "my-app", null, "Special characters and whitespaces are not allowed." },
				{ "9lives", null, "Project name cannot start with a number." },
				{ "caseclash", null, "A project with this name already exists." },
				{ "Fresh_Name9", null, null } };
		try {
			for (String[] c : cases) {
				creator.setName(c[0]);
				checkEquals(c[1] == null && c[2] == null, creator.validate(), "validate(" + c[0] + ")");
				checkEquals(c[1], creator.getMessage(), "message for '" + c[0] + "'");
				checkEquals(c[2], creator.getErrorMessage(), "error for '" + c[0] + "'");
			}
		} finally {
			// The clashing project is removed even when a case fails.
			existing.delete(true, null);
		}
	}

	// --- driving SWT ---

	static IWorkbenchPage activePage() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	static Composite page(WizardDialog dialog) {
		// The current page's control is searched for widgets by type; every page driven here is a
		// Composite.
		return (Composite) dialog.getCurrentPage().getControl();
	}

	static Tree pageTree(WizardDialog dialog) {
		// Each page driven here has its relevant tree as the first Tree found.
		return find(page(dialog), Tree.class).get(0);
	}

	static List<String> labels(TreeItem[] items) {
		return Arrays.stream(items).map(TreeItem::getText).toList();
	}

	/** Selects the item at the label path as a click does, expanding the items on the way. */
	static void select(Tree tree, String... path) {
		TreeItem[] items = tree.getItems();
		TreeItem item = null;
		for (int i = 0; i < path.length; i++) {
			String label = path[i];
			// Matches the exact label among the current level's items; if labels repeat, the first
			// one wins.
			item = Arrays.stream(items).filter(it -> it.getText().equals(label)).findFirst().orElse(null);
			check(item != null, "no tree item " + label + " among " + labels(items));
			if (i < path.length - 1) {
				Event expand = new Event();
				expand.item = item;
				// setExpanded alone sends no Expand event in SWT. The event is fired by hand first
				// so that listeners that create children on expand, as JFace tree viewers do, run
				// before the children are read.
				tree.notifyListeners(SWT.Expand, expand);
				item.setExpanded(true);
				items = item.getItems();
			}
		}
		// setSelection sends no Selection event either, so one carrying the item is notified
		// explicitly.
		tree.setSelection(item);
		Event event = new Event();
		event.item = item;
		tree.notifyListeners(SWT.Selection, event);
	}

	static Button button(WizardDialog dialog, String label) {
		for (Button b : find(dialog.getShell(), Button.class)) {
			// Mnemonic ampersands are stripped and the label is matched as a prefix, so "Next"
			// finds "&Next >". The first match in find's order is returned.
			if (b.getText().replace("&", "").startsWith(label)) {
				return b;
			}
		}
		throw new AssertionError("no button " + label);
	}

	static void press(WizardDialog dialog, String label) {
		Button b = button(dialog, label);
		// A disabled button fails the test with the page's name and error message, instead of
		// being silently clicked.
		check(b.isEnabled(), label + " is disabled on page " + dialog.getCurrentPage().getName() + ": "
				+ dialog.getCurrentPage().getErrorMessage());
		b.notifyListeners(SWT.Selection, new Event());
	}

	/** Waits for an open wizard dialog of the type (opened modally elsewhere) and returns it. */
	static WizardDialog waitForWizard(Class<?> wizardType) throws Exception {
		// A one-element array lets the lambda hand the found dialog out of waitFor.
		WizardDialog[] found = new WizardDialog[1];
		check(waitFor(() -> {
			try {
				found[0] = ui(() -> {
					for (Shell shell : Display.getDefault().getShells()) {
						// JFace windows keep themselves as their shell's data. Checking the
						// current page's wizard type singles out this wizard among other open
						// dialogs.
						if (!shell.isDisposed() && shell.getData() instanceof WizardDialog dialog
								&& dialog.getCurrentPage() != null
								&& wizardType.isInstance(dialog.getCurrentPage().getWizard())) {
							return dialog;
						}
					}
					return null;
				});
			} catch (Exception e) {
				return false;
			}
			// waitFor ends once a dialog is found; the 15000 limit below bounds the wait.
			return found[0] != null;
		}, 15000), wizardType.getSimpleName() + " did not open");
		return found[0];
	}
}
