/*
 * Runs a four-step new-project wizard: platform, platform configuration, project type, then name
 * and example, in the order the pages are added. setProjectCreator builds a creator from the
 * chosen project type factory, and ProjectSetupPage writes the name and example into that same
 * creator while it validates. performFinish checks the creator's state, collects the custom pages
 * from the type and setup pages, and runs one progress operation in the container. That operation
 * creates the project, lets each custom page finish it, stores the platform configuration, selects
 * the project and switches perspective. Finish is enabled only on the last registered page.
 */
package com.intel.core.ui.wizard.newProject;

import com.intel.commons.MessageBoxHelper;
import com.intel.commons.PerspectiveSwitcher;
import com.intel.core.example.IEntry;
import com.intel.core.platform.IPlatform;
import com.intel.core.platform.PlatformConfiguration;
import com.intel.core.platform.PlatformManager;
import com.intel.core.project.AbstractProjectCreator;
import com.intel.core.project.AbstractProjectTypeFactory;
import com.intel.core.project.ProjectSelectionManager;
import com.intel.core.ui.wizard.AbstractWizard;
import com.intel.core.ui.wizard.IRegisteredWizard;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardContainer2;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.intro.IIntroManager;
import org.eclipse.ui.intro.IIntroPart;

public class NewProjectWizard extends AbstractWizard implements IImportWizard, INewWizard, IRegisteredWizard {

	protected static final String ERROR_JOB_TASK = "Could not create the project";
	private static final String WIZARD_ID = "com.intel.core.wizards.newProjectWizard"; //$NON-NLS-1$

	private static final Logger logger = LogManager.getLogger("com.intel.core");

	protected final PlatformSelectionPage platformSelectionPage = new PlatformSelectionPage();
	protected final ProjectTypeSelectionPage projectTypeSelectionPage = new ProjectTypeSelectionPage();
	protected final PlatformConfigurationPage platformConfigurationPage = new PlatformConfigurationPage();
	/**
	 * Filled by an overridable factory method during field initialization, so a subclass override
	 * runs before that subclass's own fields are assigned.
	 */
	protected final ProjectSetupPage projectSetupPage = createProjectSetupPage();
	/**
	 * Stays null until setProjectCreator runs, and is replaced on every later call.
	 */
	private AbstractProjectCreator creator = null;

	public NewProjectWizard() {
		super();
		setHelpAvailable(false);
		setWindowTitle("Create a new Project");
	}

	@Override
	public void addPages() {
		
		Shell shell = getShell();
		// The shell can be null here if no container has been set yet; the size limit is then
		// skipped.
		if(shell != null) {
			shell.setMinimumSize(600, 500);
		}
		
		// The order of these calls is the page order. Custom pages added later by ProjectSetupPage
		// go after the setup page, so they become the pages isLastPage compares against.
		addPage(platformSelectionPage);
		addPage(platformConfigurationPage);
		addPage(projectTypeSelectionPage);
		addPage(projectSetupPage);
	}
	
	@Override
	public void setContainer(IWizardContainer wizardContainer){
		// Help is turned off only when the container is a TrayDialog; other containers are passed
		// through unchanged.
		if(wizardContainer instanceof TrayDialog){
			((TrayDialog) wizardContainer).setHelpAvailable(false);
		}
		super.setContainer(wizardContainer);
	}
	
	protected ProjectSetupPage createProjectSetupPage(){
		return new ProjectSetupPageWithExamples();
	}

	protected IPlatform getPlatform() {
		return platformSelectionPage.getPlatform();
	}

	public AbstractProjectTypeFactory getProjectTypeFactory() {
		return projectTypeSelectionPage.getProjectTypeFactory();
	}

	public PlatformConfiguration getPlatformConfiguration() {
		return platformConfigurationPage.getPlatformConfiguration();
	}

	public String getProjectName() {
		return projectSetupPage.getProjectName();
	}

	public IEntry getExample() {
		return projectSetupPage.getExample();
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

	@Override
	public boolean needsProgressMonitor() {
		return true;
	}

	protected void hideIntroPage() {
		// Nothing happens at once; the intro is put on standby at the next window activation, and
		// the listener then removes itself so this happens only once.
		PlatformUI.getWorkbench().addWindowListener(new IWindowListener() {
			public void windowActivated(IWorkbenchWindow window) {
				IIntroManager introManager = PlatformUI.getWorkbench().getIntroManager();
				IIntroPart part = introManager.getIntro();
				if (part != null) {
					introManager.setIntroStandby(part, true);
				}
				PlatformUI.getWorkbench().removeWindowListener(this);
			}

			public void windowClosed(IWorkbenchWindow window) {
			}

			public void windowDeactivated(IWorkbenchWindow window) {
			}

			public void windowOpened(IWorkbenchWindow window) {
			}
		});
	}

	protected void refreshProjectLocation(IProject project) {
		try {
			// Refreshes the whole resource tree with no progress monitor; a failure is only
			// logged.
			project.refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (CoreException e) {
			logger.error("Could not update project location, message: " + e.getMessage());
		}
	}

	public void updatePageSize() {
		IWizardContainer container = getContainer();
		// Only IWizardContainer2 can resize, so for other containers this does nothing.
		if (container instanceof IWizardContainer2) {
			((IWizardContainer2) container).updateSize();
		}
	}

	@Override
	public boolean performFinish() {
		// Reads the creator through the getter into a local. Each check below returns false, which
		// keeps the wizard open with nothing created.
		final AbstractProjectCreator creator = getProjectCreator();
		final AbstractProjectTypeFactory factory = getProjectTypeFactory();
		if(factory == null) {
			logger.error("Could not create project, no project type factory specifed.");
			return false;
		}
		
		if(creator == null) {
			logger.error("Could not create project, no project creator specified.");
			return false;
		}
		
		if(creator.getPlatformConfiguration() == null) {
			logger.error("Could not create project, no platform configuration specified.");
			return false;
		}

		if(creator.getName() == null || creator.getName().isEmpty()) {
			logger.error("Could not create project, no project name specified.");
			return false;
		}
		
		if(creator.getExample() == null) {
			logger.error("Could not create project, no example specified.");
			return false;
		}

		
		// Custom pages from the type page (for this creator) come first, then those from the setup
		// page; their performFinish calls run in this order.
		final List<AbstractWizardCustomPage> abstractWizardPages = new LinkedList<AbstractWizardCustomPage>();
		AbstractWizardCustomPage[] projectSelectionCustomPages = projectTypeSelectionPage.getCustomPages(creator);
		if(projectSelectionCustomPages.length > 0) {
			abstractWizardPages.addAll(Arrays.asList(projectSelectionCustomPages));
		}
		AbstractWizardCustomPage[] projectSetupCustomPages = projectSetupPage.getCustomPages();
		if(projectSetupCustomPages.length > 0) {
			abstractWizardPages.addAll(Arrays.asList(projectSetupCustomPages));
		}
		
		// A one-element array, because the anonymous runnable can only capture effectively final
		// locals. It stays false on every early return and on exceptions.
		final boolean[] operationSuccess = new boolean[1];

		IRunnableWithProgress operation = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor) {
				SubMonitor subMonitor = SubMonitor.convert(monitor);
				// Work units are 3 for creation, 2 per custom page and 4 for the configuration, so
				// 7 + 2n; with two custom pages that is 3 + 4 + 4 = 11.
				subMonitor.beginTask("Create project", 7 + (abstractWizardPages.size() * 2));
				try {
					IProject project = creator.createNewProject(subMonitor.newChild(3));
					// A null project with no error message from the creator ends the operation
					// without showing anything.
					if (project == null) {
						String errorMessage = creator.getErrorMessage();
						if (errorMessage != null) {
							MessageBoxHelper.createMessageBoxFromNonUiThread("Could not create project", errorMessage, SWT.ICON_ERROR);
						}
						return;
					}
					
					// perform finish
					for(AbstractWizardCustomPage page: abstractWizardPages) {
						// Stops at the first custom page that reports failure; the remaining pages
						// are not run.
						if(!page.performFinish(project, subMonitor.newChild(2))) {
							logger.error("Custom page {} failed to perform finish.", page.getName());
							MessageBoxHelper.createMessageBoxFromNonUiThread("Could not create project", "An unknown error occurred.", SWT.ICON_ERROR);
							return;
						}
					}
					
					PlatformManager.getInstance().setPlatformConfiguration(project, creator.getPlatformConfiguration(), subMonitor.newChild(4));

					ProjectSelectionManager.getInstance().setSelectedProject(project);

					String perspectiveId = factory.getPreferredPerspectiveId();

					// A null or empty perspective id only logs a warning; the project still counts
					// as created.
					if(perspectiveId != null && !perspectiveId.isEmpty()) {
						PerspectiveSwitcher.switchToPerspective(perspectiveId);
					}
					else {
						logger.warn("Could not switch to the default perspective for project {}. The default perspective is null or empty.", project.getName());
					}
				} catch (Exception e) {
					// As for the failures above, the error is shown and the wizard stays open.
					logger.error("Could not create project. Error: " + e.getMessage() + ".");
					MessageBoxHelper.createMessageBoxFromNonUiThread("Could not create project",
							e.getMessage() != null ? e.getMessage() : "An unknown error occurred.", SWT.ICON_ERROR);
					return;
				}
				finally {
					subMonitor.done();
				}

				// Reached only when no branch returned and no exception was thrown.
				hideIntroPage();
				operationSuccess[0] = true;
			}

		};
		try {
			// Runs forked and cancelable, which is why the failures inside show their message
			// boxes from a non-UI thread. The result is read only after run returns.
			getContainer().run(true, true, operation);
		} catch (InvocationTargetException | InterruptedException e) {
			logger.error("Could not create project, run operation failed, message: " + e.getMessage() + ".");
			return false;
		}
		return operationSuccess[0];
	}

	@Override
	public boolean canFinish() {
		if(super.canFinish() && isLastPage()){
			return true;
		}
		return false;
	}

	/* Checks whether the current page is the last page of the wizard,
	 * so that finishing is only possible from the last page.
	 */
	private boolean isLastPage(){
		// Without a container there is no current page, so finishing is refused.
		IWizardPage currentPage = (getContainer() != null ? getContainer().getCurrentPage(): null);
		if(currentPage == null){
			return false;
		}
		IWizardPage[] pages = getPages();
		if(pages == null || pages.length == 0){
			return false;
		}
		// Compares the current page with the last entry of getPages, which includes custom pages
		// that were added later.
		if(currentPage.equals(pages[pages.length - 1])){
			return true;
		}
		return false;
	}

	/**
	 * Each call discards the previous creator, together with any name and example already set on
	 * it. Without a factory the creator becomes null, and performFinish and
	 * ProjectSetupPage.checkPage then fail.
	 */
	protected void setProjectCreator(PlatformConfiguration platformConfiguration) {
		AbstractProjectTypeFactory factory = getProjectTypeFactory();
		if (factory != null) {
			creator = factory.createProjectCreator();
			creator.setPlatformConfiguration(platformConfiguration);
		} else {
			creator = null;
		}
	}
	
	protected AbstractProjectCreator getProjectCreator() {
		return creator;
	}

	@Override
	public String getWizardId() {
		return WIZARD_ID;
	}
}
