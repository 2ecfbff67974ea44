package com.intel.core.example.sample;

import com.intel.core.project.ProjectManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Converts an existing project into an example project (com.intel.core.projectWizard, category
 * com.intel.core.convertProject): Finish gives it the example project type.
 */
public class SampleConvertWizard extends Wizard implements INewWizard {

	private final ProjectPage page = new ProjectPage();
	private IProject initialProject;

	public SampleConvertWizard() {
		setWindowTitle("Convert to an Example Shell Project");
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		Object first = (selection == null) ? null : selection.getFirstElement();
		IResource resource = Adapters.adapt(first, IResource.class);
		initialProject = (resource == null) ? null : resource.getProject();
	}

	@Override
	public void addPages() {
		addPage(page);
	}

	@Override
	public boolean performFinish() {
		IProject project = page.getProject();
		if ((project == null)
				|| !ProjectManager.getInstance().addProjectTypeToProject(SampleProjectTypeFactory.PROJECT_TYPE_ID, project)) {
			page.setErrorMessage("Could not convert the project.");
			return false;
		}
		return true;
	}

	/** Lists the open projects that are not example projects yet. */
	private class ProjectPage extends WizardPage {

		private TableViewer viewer;

		ProjectPage() {
			super("project"); //$NON-NLS-1$
			setTitle("Convert a project");
			setDescription("Select the project to turn into an example shell project.");
			setPageComplete(false);
		}

		@Override
		public void createControl(Composite parent) {
			List<IProject> projects = new ArrayList<IProject>();
			for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
				if (project.isOpen() && !ProjectManager.getInstance().hasProjectType(project,
						SampleProjectTypeFactory.PROJECT_TYPE_ID)) {
					projects.add(project);
				}
			}
			viewer = new TableViewer(parent, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
			viewer.setContentProvider(ArrayContentProvider.getInstance());
			viewer.setLabelProvider(new WorkbenchLabelProvider());
			viewer.setInput(projects);
			viewer.addSelectionChangedListener(e -> setPageComplete(getProject() != null));
			if (projects.contains(initialProject)) {
				viewer.setSelection(new StructuredSelection(initialProject));
			}
			if (projects.isEmpty()) {
				setMessage("There is no project to convert.");
			}
			setControl(viewer.getControl());
		}

		IProject getProject() {
			return (viewer == null) ? null : (IProject) viewer.getStructuredSelection().getFirstElement();
		}
	}
}
