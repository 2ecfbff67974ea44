/*
 * A project property page that lets the user pick one of the platforms supported by the project's
 * type and edit that platform's configuration. createContents builds a platform combo and a
 * ConfigurationEditorViewer, then selects the project's stored platform. Each selection change
 * calls loadSelection, which hands the platform and the project's stored configuration to the
 * viewer, rebuilds its editor and revalidates the page. The viewer reports messages and validity
 * back through updateListener. performOk stores the edited configuration only when it differs from
 * what the project already has, and then refreshes the combo so the "[selected]" marker follows
 * the new platform.
 */
package com.intel.core.ui.project;

import com.intel.core.RunWithProgress;
import com.intel.core.platform.IPlatform;
import com.intel.core.platform.PlatformConfiguration;
import com.intel.core.platform.PlatformManager;
import com.intel.core.project.ProjectManager;
import com.intel.core.project.ProjectType;
import com.intel.core.ui.platform.ConfigurationEditorViewer;

import java.util.Arrays;
import java.util.HashSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.dialogs.PropertyPage;

public class PlatformConfigurationPropertiesPage extends PropertyPage {
	protected static Logger logger = LogManager.getLogger("com.intel.core");

	/**
	 * Holds both groups; its parent is laid out again after the editor is rebuilt.
	 */
	private Composite container;
	private ComboViewer viewerPlatforms;
	private ConfigurationEditorViewer configurationViewer = null;

	/**
	 * project and projectType are resolved once, on first use, and then cached for the life of the
	 * page.
	 */
	private IProject project = null;
	private ProjectType projectType = null;

	/**
	 * Adapts the page's element to an IProject on the first call; this returns null when there is
	 * no element or it does not adapt.
	 */
	protected IProject getProject() {
		if (project == null) {
			IAdaptable adaptable = getElement();
			if (adaptable != null) {
				project = adaptable.getAdapter(IProject.class);
			}
		}
		return project;
	}

	/**
	 * Looks up the default project type only once a project is known; without a project it stays
	 * null and is retried on the next call.
	 */
	protected ProjectType getProjectType() {
		if (projectType == null) {
			IProject project = getProject();
			if (project != null) {
				projectType = ProjectManager.getInstance().getDefaultProjectTypeForProject(project);
			}
		}
		return projectType;
	}

	/**
	 * Accepts only a StructuredSelection whose first element is a platform; anything else,
	 * including an empty selection, gives null.
	 */
	protected IPlatform getPlatformFromSelection(final ISelection selection) {
		if ((selection instanceof StructuredSelection) &&
				(((StructuredSelection)selection).getFirstElement() instanceof IPlatform)) {
			return (IPlatform)(((StructuredSelection)selection).getFirstElement());
		}
		return null;
	}

	/**
	 * The viewer's refresh reads the platform and configuration set just before it, so both
	 * setters must come first. The stored configuration is loaded into the new editor only if it
	 * belongs to this same platform.
	 */
	private void loadSelection(final IPlatform platform) {
		configurationViewer.setPlatform(platform);
		configurationViewer.setPlatformConfiguration(
				PlatformManager.getInstance().getPlatformConfiguration(getProject())
		);
		configurationViewer.refresh();
		container.getParent().layout(true, true);
		validateContent();
	}

	/**
	 * Runs from a queued task after performOk, so it returns quietly if the combo was never built
	 * or has already been disposed.
	 */
	protected void updatePlatformsList() {
		if (viewerPlatforms == null || viewerPlatforms.getCombo().isDisposed()) {
			return;
		}

		// Keeps the previous choice if the new list still contains it. For example, with a list
		// {A, B} and a previous selection of C, the code falls back to element 0.
		IPlatform previousPlatform = getPlatformFromSelection(viewerPlatforms.getSelection());

		IPlatform[] platformList = getSupportedPlatforms();
		viewerPlatforms.setInput(platformList);

		// Try to select previous platform
		if (previousPlatform != null) {
			boolean selected = false;
			for (final IPlatform platform : platformList) {
				if (platform.equals(previousPlatform)) {
					selected = true;
					break;
				}
			}
			if (!selected) {
				previousPlatform = null;
			}
		}

		// Otherwise, try to select the first one
		if (previousPlatform == null) {
			final Object object = viewerPlatforms.getElementAt(0);
			if (object instanceof IPlatform) {
				previousPlatform = (IPlatform)object;
			}
		}

		// Set new selection
		if (previousPlatform != null) {
			viewerPlatforms.setSelection(new StructuredSelection(previousPlatform));
		}
	}

	/**
	 * The HashSet drops duplicate platforms by equals, and the returned array follows the set's
	 * iteration order. The combo has no comparator, so it shows entries in that order.
	 */
	protected IPlatform[] getSupportedPlatforms() {
		@SuppressWarnings("all")
		final HashSet<IPlatform> platformList = new HashSet<IPlatform>(
				Arrays.asList(PlatformManager.getInstance().getSupportedPlatforms(getProjectType()))
		);
		return platformList.toArray(new IPlatform[0]);
	}

	/**
	 * The viewer's setSelection fires the selection listener, so selecting the stored platform
	 * here also loads its editor.
	 */
	protected void initPlatformList() {
		if (viewerPlatforms == null || viewerPlatforms.getCombo().isDisposed()) {
			return;
		}

		viewerPlatforms.setInput(getSupportedPlatforms());

		final IPlatform platform = PlatformManager.getInstance().getSelectedPlatform(getProject());
		if (platform != null) {
			viewerPlatforms.setSelection(new StructuredSelection(platform));
		}
	}

	protected void addPlatformSelector(final Composite parent) {
		final Group platformGroup = new Group(parent, SWT.NONE);
		platformGroup.setLayout(new GridLayout(4, false));
		platformGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		platformGroup.setText("Select Platform");

		viewerPlatforms = new ComboViewer(platformGroup);
		viewerPlatforms.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		viewerPlatforms.setContentProvider(ArrayContentProvider.getInstance());
		// Marks the platform currently stored for the project with " [selected]" so it can be told
		// apart from the one being edited.
		viewerPlatforms.setLabelProvider(new LabelProvider() {

			@Override
			public String getText(final Object element) {
				if (element instanceof IPlatform) {
					IPlatform platform = (IPlatform)element;
					boolean selected = PlatformManager.getInstance().isSelectedPlatform(platform, getProject());
					return platform.getName() + (selected ? " [selected]" : "");
				}
				return super.getText(element);
			}

		});

		// Null selections are ignored, so the current editor stays in place until a real platform
		// is chosen.
		viewerPlatforms.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(final SelectionChangedEvent event) {
				IPlatform platform = getPlatformFromSelection(event.getSelection());
				if (platform != null) {
					loadSelection(platform);
				}
			}

		});
	}

	// ----- Editor -------------------------------------

	protected void addPlatformConfigurationEditor(final Composite parent) {
		final Group editorGroup = new Group(parent, SWT.NONE);
		editorGroup.setLayout(new GridLayout());
		editorGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		editorGroup.setText("Platform configuration");

		configurationViewer = new ConfigurationEditorViewer(editorGroup, updateListener);
		configurationViewer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	}

	/**
	 * Clears the old messages first so a stale error does not outlive the problem that caused it.
	 * The viewer reports invalid when it has no editor.
	 */
	protected void validateContent() {
		setMessage(null);
		setErrorMessage(null);

		IPlatform platform = getPlatformFromSelection(viewerPlatforms.getSelection());
		if (platform == null) {
			setErrorMessage("Select a platform first");
			setValid(false);
			return;
		}

		setValid(configurationViewer.isValid());
	}

	/**
	 * Field initializers run during construction, so this is already set when createContents
	 * passes it to the viewer.
	 */
	private final ConfigurationEditorViewer.IUpdateListener updateListener = new ConfigurationEditorViewer.IUpdateListener() {

		@Override
		public void validatePage() {
			PlatformConfigurationPropertiesPage.this.validateContent();
		}

		@Override
		public void updateMessage(final String message) {
			PlatformConfigurationPropertiesPage.this.setMessage(message);
		}

		@Override
		public void updateErrorMessage(final String message) {
			PlatformConfigurationPropertiesPage.this.setErrorMessage(message);
		}

	};

	/**
	 * The editor has to exist before initPlatformList, because the selection it makes triggers
	 * loadSelection, which uses configurationViewer.
	 */
	@Override
	protected Control createContents(final Composite parent) {
		container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());

		addPlatformSelector(container);
		addPlatformConfigurationEditor(container);

		initPlatformList();
		validateContent();

		return container;
	}

	/**
	 * Reselects the stored platform and reloads its stored configuration, discarding unsaved
	 * edits.
	 */
	@Override
	protected void performDefaults() {
		super.performDefaults();

		initPlatformList();

		loadSelection(getPlatformFromSelection(viewerPlatforms.getSelection()));
	}

	/**
	 * Returning false keeps the page from closing while the editor is missing, invalid or yields
	 * no configuration.
	 */
	@Override
	public boolean performOk() {
		if ((viewerPlatforms == null) || (configurationViewer == null) ||
				(configurationViewer.isValid() == false)) {
			return false;
		}

		final PlatformConfiguration configuration = configurationViewer.getCurrentConfiguration();
		if (configuration == null) {
			return false;
		}

		final IPlatform selectedPlatform = PlatformManager.getInstance().getSelectedPlatform(project);
		final PlatformConfiguration projectConfiguration =
				PlatformManager.getInstance().getPlatformConfiguration(project);

		// Nothing is written when the edited configuration equals the stored one and the stored
		// selected platform has the same id.
		if (configuration.equals(projectConfiguration) && (
				(selectedPlatform != null) && selectedPlatform.getId().equals(configuration.getPlatform().getId()))) {
			return true;
		}

		new RunWithProgress(getShell()) {

			@Override
			public void run(final IProgressMonitor monitor) throws InterruptedException {
				// Five units in total: 1 up front, 2 for the sub-monitor, then 1 and 1, which adds
				// up to 5.
				monitor.beginTask("Performing platform change...", 5);

				monitor.worked(1);

				PlatformManager.getInstance().setPlatformConfiguration(getProject(), configuration, new SubProgressMonitor(monitor, 2));

				monitor.worked(1);

				Display display = Display.getDefault();
				// Widgets may only be touched on the UI thread, so the combo refresh is queued
				// there rather than run from the progress task.
				display.asyncExec(new Runnable() {

					@Override
					public void run() {
						updatePlatformsList();
					}

				});

				monitor.worked(1);

				monitor.done();
			}

		};

		return super.performOk();
	}

}
