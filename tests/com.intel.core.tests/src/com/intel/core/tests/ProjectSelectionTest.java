package com.intel.core.tests;

import static com.intel.core.tests.TestSupport.check;
import static com.intel.core.tests.TestSupport.checkEquals;
import static com.intel.core.tests.TestSupport.ui;
import static com.intel.core.tests.TestSupport.waitFor;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.lang.reflect.Field;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Item;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;
import org.xml.sax.InputSource;

import com.intel.core.example.sample.SampleProjectTypeFactory;
import com.intel.core.project.ProjectManager;
import com.intel.core.project.ProjectSelectionManager;

/** J6: the selected project, chosen in Project Explorer, decorated, persisted, cleared, tested by expressions. */
public class ProjectSelectionTest {
	private final ProjectSelectionManager manager = ProjectSelectionManager.getInstance();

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
		ProjectManager.getInstance().getDefaultProjectTypeForProject(typed).setProjectDescription("Board A");
		manager.setSelectedProject(other);

		CommonViewer viewer = ui(() -> ((CommonNavigator) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView("org.eclipse.ui.navigator.ProjectExplorer")).getCommonViewer());
		ui(() -> {
			viewer.setSelection(new StructuredSelection(file), true);
			return null;
		});
		check(waitFor(() -> typed.equals(manager.getSelectedProject()), 5000),
				"selecting a file in Project Explorer did not select its project: " + manager.getSelectedProject());
		check(waitFor(() -> {
			try {
				return " [selected] [Board A]".equals(ui(() -> label(viewer, typed)).substring(typed.getName().length()))
						&& !ui(() -> label(viewer, other)).contains("[selected]");
			} catch (Exception e) {
				return false;
			}
		}, 10000), "Project Explorer labels: " + ui(() -> label(viewer, typed) + " / " + label(viewer, other)));

		ui(() -> {
			viewer.setSelection(new StructuredSelection(plain), true);
			return null;
		});
		check(!waitFor(() -> !typed.equals(manager.getSelectedProject()), 1000),
				"a project without a registered type was selected: " + manager.getSelectedProject());

		// the next start: nothing selected in memory, the persisted name is read again
		Field selected = ProjectSelectionManager.class.getDeclaredField("selectedProject");
		selected.setAccessible(true);
		selected.set(manager, null);
		ui(() -> {
			manager.restoreSelection();
			return null;
		});
		checkEquals(typed, manager.getSelectedProject(), "restoreSelection did not pick the persisted project");
	}

	public void testClosingSelectedProjectClearsItAndPropertyTesterAnswers() throws Exception {
		IProject project = project("selClosed", true);
		check(manager.setSelectedProject(project), "the project was refused");
		Expression expression = ExpressionConverter.getDefault()
				.perform(DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new InputSource(new StringReader("<test property=\"com.intel.core.project.isProjectSelected\"/>")))
						.getDocumentElement());
		EvaluationContext context = new EvaluationContext(null, project);
		checkEquals(EvaluationResult.TRUE, expression.evaluate(context), "isProjectSelected with a selected project");

		project.close(null);
		check(waitFor(() -> manager.getSelectedProject() == null, 5000), "closing the selected project did not clear it");
		checkEquals(EvaluationResult.FALSE, expression.evaluate(context), "isProjectSelected without a selected project");
	}
}
