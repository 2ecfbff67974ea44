/*
 * Exercises the single selected project kept by ProjectSelectionManager through the workbench.
 * Picking a file in Project Explorer must make its typed project the selected one, and the
 * project's label must gain the selection and board decorations. The choice must come back after a
 * simulated restart through restoreSelection. Closing the project must clear the selection and
 * withdraw the example launch shortcut's Run As entry. The static project helper is imported by
 * the other test classes to get an open project, with or without the sample type. UI work runs
 * through TestSupport.ui, and asynchronous effects are polled with waitFor and a timeout in
 * milliseconds.
 */
package com.intel.core.tests;

import static com.intel.core.tests.TestSupport.check;
import static com.intel.core.tests.TestSupport.checkEquals;
import static com.intel.core.tests.TestSupport.ui;
import static com.intel.core.tests.TestSupport.waitFor;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchShortcutExtension;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Item;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;

import com.intel.core.example.sample.SampleProjectTypeFactory;
import com.intel.core.platform.PlatformConfiguration;
import com.intel.core.platform.PlatformManager;
import com.intel.core.project.ProjectManager;
import com.intel.core.project.ProjectSelectionManager;

/** The selected project, chosen in Project Explorer, decorated, persisted, cleared, tested by expressions. */
public class ProjectSelectionTest {
	/**
	 * A singleton, so a selection left by one test is still there in the next; each test sets the
	 * state it depends on before checking.
	 */
	private final ProjectSelectionManager manager = ProjectSelectionManager.getInstance();

	/**
	 * Reuses a project of that name left by an earlier run and opens it in either case; with typed
	 * set, a refusal to add the sample type fails the test, and adding it to an already typed
	 * project must still report true.
	 */
	static IProject project(String name, boolean typed) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (!project.exists()) {
			project.create(null);
		}
		project.open(null);
		if (typed) {
			check(ProjectManager.getInstance().addProjectTypeToProject(SampleProjectTypeFactory.PROJECT_TYPE_ID, project),
					"the project type was not added to " + name);
		}
		return project;
	}

	/**
	 * Returns the item text as the viewer shows it, decorations included, or null when the viewer
	 * has no item for the element; callers that call substring or contains on a null result throw,
	 * and the surrounding waitFor catches that as not yet ready.
	 */
	private static String label(CommonViewer viewer, Object element) {
		Item item = (Item) viewer.testFindItem(element);
		return item == null ? null : item.getText();
	}

	public void testProjectExplorerSelectsDecoratesAndPersists() throws Exception {
		IProject other = project("selA", true);
		IProject typed = project("selZ", true);
		IProject plain = project("selPlain", false);
		IFile file = typed.getFile("main.sh");
		file.create(new ByteArrayInputStream("#!/bin/sh\n".getBytes()), true, null);
		// The label's second bracket is expected to read Board A at first and later to follow the
		// platform configuration to Board B.
		ProjectManager.getInstance().getDefaultProjectTypeForProject(typed).setProjectDescription("Board A");
		manager.setSelectedProject(other);

		CommonViewer viewer = ui(() -> ((CommonNavigator) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView("org.eclipse.ui.navigator.ProjectExplorer")).getCommonViewer());
		ui(() -> {
			// Reveal true expands the tree down to the file, so the project items exist when
			// label() looks them up.
			viewer.setSelection(new StructuredSelection(file), true);
			return null;
		});
		// The selection reaches the manager after the viewer event, so it is polled for up to 5000
		// ms rather than checked at once.
		check(waitFor(() -> typed.equals(manager.getSelectedProject()), 5000),
				"selecting a file in Project Explorer did not select its project: " + manager.getSelectedProject());
		check(waitFor(() -> {
			// The project name is cut off before comparing: a label "selZ [selected] [Board A]"
			// leaves exactly " [selected] [Board A]", and selA's label must no longer carry the
			// marker since selZ replaced it.
			try {
				return " [selected] [Board A]".equals(ui(() -> label(viewer, typed)).substring(typed.getName().length()))
						&& !ui(() -> label(viewer, other)).contains("[selected]");
			} catch (Exception e) {
				return false;
			}
		}, 10000), "Project Explorer labels: " + ui(() -> label(viewer, typed) + " / " + label(viewer, other)));
		// The configuration names the boardB platform with an empty property map; the label must
		// then end with [Board B] and still show [selected].
		PlatformManager.getInstance().setPlatformConfiguration(typed, new PlatformConfiguration(
				PlatformManager.getInstance().getPlatformById("com.intel.core.example.boardB"), Map.of()), null);
		check(waitFor(() -> {
			try {
				return ui(() -> label(viewer, typed)).endsWith(" [selected] [Board B]");
			} catch (Exception e) {
				return false;
			}
		}, 5000), "the label did not follow the board: " + ui(() -> label(viewer, typed)));

		ui(() -> {
			viewer.setSelection(new StructuredSelection(plain), true);
			return null;
		});
		// A negative wait: the condition is that the selection moved away from selZ, and the check
		// passes only if that does not happen within 1000 ms, since selPlain has no project type.
		check(!waitFor(() -> !typed.equals(manager.getSelectedProject()), 1000),
				"a project without a registered type was selected: " + manager.getSelectedProject());

		// the next start: nothing selected in memory, the persisted name is read again
		Field selected = ProjectSelectionManager.class.getDeclaredField("selectedProject");
		// The private field is cleared by reflection, leaving the persisted name untouched, so
		// restoreSelection, run on the UI thread, must find selZ from storage alone.
		selected.setAccessible(true);
		selected.set(manager, null);
		ui(() -> {
			manager.restoreSelection();
			return null;
		});
		checkEquals(typed, manager.getSelectedProject(), "restoreSelection did not pick the persisted project");
	}

	/** Run As > Example Script on the Board, as its context menu asks: offered only while a project is selected. */
	private static boolean runAsOffered(IProject project) throws Exception {
		// Picks the example shortcut out of all registered launch shortcuts; get() throws
		// NoSuchElementException, failing the test, if it is not registered.
		LaunchShortcutExtension shortcut = DebugUIPlugin.getDefault().getLaunchConfigurationManager().getLaunchShortcuts()
				.stream().filter(s -> s.getId().equals("com.intel.core.example.launchShortcut")).findFirst().get();
		// The same one-element list serves as the context's default variable and as its selection
		// variable, so the contextual enablement expression sees the project wherever it looks.
		IEvaluationContext context = DebugUIPlugin.createEvaluationContext(List.of(project));
		context.addVariable("selection", List.of(project));
		return shortcut.evalEnablementExpression(context, shortcut.getContextualLaunchEnablementExpression());
	}

	public void testClosingSelectedProjectClearsItAndRunAsFollows() throws Exception {
		IProject project = project("selClosed", true);
		IProject other = project("selOpen", true);
		check(manager.setSelectedProject(project), "the project was refused");
		// Run As is asked about selOpen, not the selected project, so the answer depends only on
		// whether some project is selected.
		check(runAsOffered(other), "Run As not offered with a selected project");

		project.close(null);
		// The clearing is polled for up to 5000 ms rather than checked right after the close.
		check(waitFor(() -> manager.getSelectedProject() == null, 5000), "closing the selected project did not clear it");
		check(!runAsOffered(other), "Run As offered without a selected project");
	}
}
