/*
 * Tracks one selected project, plus optionally a file inside it, for the workbench. The selection
 * is driven by the Project Explorer and Package Explorer views and by workspace close and delete
 * events. getInstance creates the manager lazily, and its constructor defers listener registration
 * and restoring the saved selection to the UI thread. setSelectedProject checks the candidate,
 * swaps the selection under selectedProjectLock, notifies listeners, saves the project name in the
 * plugin preference store and then schedules updateUi. updateUi pushes the selection back into
 * both explorer views, switches perspective and refreshes decorations, with selectionOngoing set
 * so selectionChanged ignores events arriving meanwhile.
 */
package com.intel.core.project;

import com.intel.commons.PerspectiveSwitcher;
import com.intel.core.Activator;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IDecoratorManager;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ISetSelectionTarget;

/**
 * Selection manager of the current selected project.
 *
 */
public class ProjectSelectionManager implements ISelectionListener {
	/**
	 * Preference key holding the selected project's name; an empty value means no project was
	 * selected.
	 */
	private static final String PROJECT_SELECTION_PREFERENCE_KEY = "com.intel.core.project.selection";
	
	private Logger logger = LogManager.getLogger("com.intel.core");
	private static ProjectSelectionManager instance = null;
	private final Object selectedProjectLock = new Object();
	/**
	 * True only while the updateUi runnable runs; selectionChanged returns at once in that window,
	 * so selections the manager pushes into the explorers are not taken as new user selections.
	 */
	private boolean selectionOngoing = false;
	/**
	 * Previous selection, passed to listeners as the old project.
	 */
	private IProject lastSelectedProject = null;
	private IProject selectedProject = null;
	private static final String PACKAGE_EXPLORER_VIEW_ID = "org.eclipse.jdt.ui.PackageExplorer";
	private static final String PROJECT_EXPLORER_VIEW_ID = "org.eclipse.ui.navigator.ProjectExplorer";
	/**
	 * File inside selectedProject to reveal in the explorers; it is reset to null whenever the
	 * project becomes null.
	 */
	private IFile selectedFile = null; 
	/**
	 * Notification iterates over an array copy, so a listener may add or remove listeners from
	 * inside its callback.
	 */
	private List<IProjectSelectionChangedListener> listeners = new ArrayList<IProjectSelectionChangedListener>();
	
	/**
	 * Both steps run later on the UI thread via asyncExec; until then getSelectedProject returns
	 * null.
	 */
	private ProjectSelectionManager() {
		Display.getDefault().asyncExec(new Runnable() {
			
			@Override
			public void run() {
				registerListeners();
				restoreSelection();								
			}
		});
	}
	
	/**
	 * The project named in preferences is tried first; if it is missing, inaccessible or rejected,
	 * the first workspace project that setSelectedProject accepts is selected. If none is
	 * accepted, the selection stays as it was.
	 */
	public void restoreSelection() {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		if(store != null) {
			String selectedProjectName = store.getString(PROJECT_SELECTION_PREFERENCE_KEY);
			if(selectedProjectName != null && !selectedProjectName.isEmpty()) {
				try {
					IProject project = root.getProject(selectedProjectName);
					if(project != null && project.isAccessible()) {
						// setSelectedProject rejects unsupported projects, so a saved name for a
						// project that is no longer supported falls through to the loop below.
						if(setSelectedProject(project)) {
							return;
						}
					}
				} catch(Exception e) {
					// Any exception is logged and the fallback loop still runs.
					logger.warn("Could not find project with name {}.", selectedProjectName);
				}
			}
		}
		for(IProject project : root.getProjects()) {
			if(setSelectedProject(project)) {
				return;
			}
		}
	}
		
	/**
	 * Get the singleton instance of this class.
	 * 
	 * @return Singleton instance of the ProjectSelectionManager.
	 */
	public static synchronized ProjectSelectionManager getInstance() {
		// Checked and assigned under the class lock, so concurrent first callers share one
		// instance.
		if (instance == null) {
			instance = new ProjectSelectionManager();
		}
		return instance;
	}

	/**
	 * null never counts as selected, even when no project is selected.
	 */
	public boolean isSelectedProject(IProject project) {
		synchronized (selectedProjectLock) {
			if(project == null) {
				return false;
			}
			return project.equals(selectedProject);
		}
	}
		
	public IProject getSelectedProject() {
		synchronized (selectedProjectLock) {
			return selectedProject;
		}
	}

	public void addSelectionChangedListener(IProjectSelectionChangedListener listener) {
		listeners.add(listener);
	}

	public void removeSelectionChangedListener(IProjectSelectionChangedListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Returns false without change if the project is inaccessible, not supported by
	 * ProjectManager, or the file belongs to another project. Passing null clears the selection.
	 * If the project is already selected it returns true without updating selectedFile, so a later
	 * file in the same project is not recorded.
	 */
	public boolean setSelectedProject(IProject project, IFile file) {
		if(project != null) {
			if(!project.isAccessible()) {
				return false;
			}
			if(!ProjectManager.getInstance().isSupportedProject(project)) {
				return false;
			}
			if(file != null) {
				if(!file.getProject().equals(project)) {
					return false;
				}
			}
		}
		synchronized (selectedProjectLock) {
			// The nested synchronized call is allowed because Java monitors are reentrant. Because
			// isSelectedProject(null) is false, clearing an empty selection still notifies
			// listeners and rewrites the preference.
			if (isSelectedProject(project)) {
				return true;
			}
			lastSelectedProject = selectedProject;
			selectedProject = project;
			selectedFile = project != null ? file : null;
			logger.info("Project selection changed: " + (project == null ? "No project selected." : project.getName() + " was selected."));
			// Listeners run while the lock is held; a throwing listener is logged and the rest are
			// still called.
			for(IProjectSelectionChangedListener listener : listeners.toArray(new IProjectSelectionChangedListener[0])) {
				try {
					listener.selectionChanged(lastSelectedProject, project);
				} catch(Exception e) {
					logger.warn("Notify registered listener failed, Message: {}.", e.getMessage());
				}
			}
			
			IPreferenceStore store = Activator.getDefault().getPreferenceStore();
			if(store != null) {
				// An empty string is saved for null, which restoreSelection treats as no saved
				// project.
				store.setValue(PROJECT_SELECTION_PREFERENCE_KEY, project == null ? "" : project.getName());
			}			
		}
		// Called outside the lock; the UI work itself is queued asynchronously.
		updateUi();
		return true;
	}
	
	public boolean setSelectedProject(IProject project) {
		return setSelectedProject(project, null);
	}
	
	/**
	 * If no workbench window is active, neither the view listeners nor the resource listener are
	 * added.
	 */
	private void registerListeners() {
		IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (activeWorkbenchWindow == null) {
			logger.error("Could not get active workbench window");
			return;
		}
		activeWorkbenchWindow.getSelectionService().addSelectionListener(PROJECT_EXPLORER_VIEW_ID, this);
		activeWorkbenchWindow.getSelectionService().addSelectionListener(PACKAGE_EXPLORER_VIEW_ID, this);
		
		ResourcesPlugin.getWorkspace().addResourceChangeListener(new IResourceChangeListener() {
			
			@Override
			public void resourceChanged(IResourceChangeEvent event) {
				// Only PRE_CLOSE and PRE_DELETE are subscribed below, and either one clears the
				// selection whichever project the event names.
				if((event.getType() & IResourceChangeEvent.PRE_CLOSE) > 0 || (event.getType() & IResourceChangeEvent.PRE_DELETE) > 0) {
					logger.info("Project closed or removed " + event.getSource().getClass() + " : " + event.getResource());
					setSelectedProject(null);
				}
			}
		}, IResourceChangeEvent.PRE_CLOSE | IResourceChangeEvent.PRE_DELETE);
	}
	
	/**
	 * Returns the first element if it is an IResource; otherwise it adapts the last segment of the
	 * first tree path to IFile. Any non-tree selection yields null.
	 */
	private IResource getResource(ISelection selection) {
		if(selection instanceof ITreeSelection) {
			ITreeSelection treeSelection = (ITreeSelection) selection;
			Object object = treeSelection.getFirstElement();
			if(object instanceof IResource) {
				return (IResource) object;
			}
			TreePath paths[] = treeSelection.getPaths(); 
			if(paths.length == 0) {
				return null;
			}
			
			object = paths[0].getLastSegment();
			if(object instanceof IAdaptable) {
				IAdaptable adaptable = (IAdaptable) object;
				return adaptable.getAdapter(IFile.class);
			}
		}
		return null;
	}

	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// Skips selections echoed back while updateUi updates the views.
		if(selectionOngoing) {
			return;
		}
		IResource resource = getResource(selection);
		if(resource != null) {
			// If the resource's getProject returns null, this clears the selection.
			setSelectedProject(resource.getProject(), resource instanceof IFile ? (IFile) resource : null);
		}
	}
	
	public void updateProjectDecoration() {
		IDecoratorManager decoratorManager = PlatformUI.getWorkbench().getDecoratorManager();
		decoratorManager.update("com.intel.core.decorator");
	}
	
	/**
	 * Reveals selectedFile when set, otherwise selectedProject; with no project, an empty
	 * selection is revealed.
	 */
	private void updateSelectionView(String viewId){
		// There may be no active workbench window, e.g. during shutdown.
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = (window == null) ? null : window.getActivePage();
		if(page == null) {
			return;
		}
		IViewPart view = page.findView(viewId);
		if (view instanceof ISetSelectionTarget) {
			if (selectedProject != null) {
				((ISetSelectionTarget)view).selectReveal(new StructuredSelection(selectedFile != null ? selectedFile : selectedProject));
			} else {
				((ISetSelectionTarget)view).selectReveal(new StructuredSelection());
			}
		}
	}
	
	/**
	 * Leaves the perspective alone while the debug perspective is shown.
	 */
	private String switchPerspective(IProject project) {
		if (!PerspectiveSwitcher.isDebugPerspectiveShown()) {
			ProjectType projectType = ProjectManager.getInstance().getDefaultProjectTypeForProject(project);
			if (projectType != null) {
				AbstractProjectTypeFactory factory = projectType.getFactory();
				if (factory != null) {
					String perspectiveId = factory.getPreferredPerspectiveId();
					if (perspectiveId != null) {
						PerspectiveSwitcher.switchToPerspective(perspectiveId);
					}
				}
			}
		}
		// The return value is always null.
		return null;
	}

	/**
	 * The runnable reads the fields when it runs, so a burst of changes updates the views with the
	 * latest selection.
	 */
	private void updateUi() {
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				selectionOngoing = true;
				if(selectedProject != null) {
					switchPerspective(selectedProject);
				}

				updateSelectionView(PACKAGE_EXPLORER_VIEW_ID);
				updateSelectionView(PROJECT_EXPLORER_VIEW_ID);
				
				// Refreshes the decorator so project labels reflect the new selection.
				updateProjectDecoration();
				
				selectionOngoing = false;
			}
		});
	}
}
