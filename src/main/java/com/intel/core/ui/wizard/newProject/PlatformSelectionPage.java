/*
 * Shows a platform tree in which the user must select a platform. Viewer filters are kept in a
 * set, so filters added before the controls exist are applied when the selector is built, and
 * later changes go to both the set and the live selector. The page completes only when the
 * selection is an IPlatform. An empty tree produces an explanatory error message.
 */
package com.intel.core.ui.wizard.newProject;

import com.intel.core.platform.IPlatform;
import com.intel.core.ui.platform.PlatformSelector;
import com.intel.core.ui.selector.ISelectorFilter;
import com.intel.core.ui.wizard.ProjectWizardPage;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

public class PlatformSelectionPage extends ProjectWizardPage implements ISelectorFilter {

	private static final String PAGE_NAME = "Select a developer board";
	private PlatformSelector platformSelector;
	/**
	 * A HashSet, so adding the same filter twice has no effect and the order in which filters are
	 * applied is not fixed.
	 */
	Set<ViewerFilter> viewerFilters = new HashSet<>();

	public PlatformSelectionPage() {
		super(PAGE_NAME);
		// Incomplete until a platform is selected.
		setPageComplete(false);
	}

	@Override
	public void createControl(Composite parent) {
		initializeDialogUnits(parent);

		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL));
		container.setFont(parent.getFont());

		platformSelector = new PlatformSelector(container);
		// Applies filters that were registered before this page had controls.
		for(ViewerFilter viewerFilter:this.viewerFilters){
			platformSelector.addFilter(viewerFilter);
		}
		platformSelector.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		addCheckPageIsCompleteListener(platformSelector.getTreeViewer());
		addFlipPageOnDoubleClickListener(platformSelector.getTreeViewer());
		setControl(container);
		validatePage();
	}

	@Override
	protected boolean preChecks() {
		// Without a platform selected the page always fails. The error message appears only when
		// the tree has no items at all; a non-empty tree with no selection gives no message.
		if (getPlatform() == null) {
			if (platformSelector != null && !platformSelector.isDisposed()) {
				TreeViewer treeViewer = platformSelector.getTreeViewer();
				if (treeViewer != null) {
					Tree tree = treeViewer.getTree();
					if (tree != null && !tree.isDisposed() && tree.getItemCount() == 0) {
						setErrorMessage("No compatible platform available.");
					}
				}
			}
			return false;
		}
		return super.preChecks();
	}

	@Override
	public void addFilter(ViewerFilter viewerFilter) {
		// The filter is always recorded, and is applied at once only if the selector exists and is
		// not disposed.
		viewerFilters.add(viewerFilter);
		if (platformSelector != null && !platformSelector.isDisposed()) {
			platformSelector.addFilter(viewerFilter);
		}
	}

	@Override
	public void removeFilter(ViewerFilter viewerFilter) {

		viewerFilters.remove(viewerFilter);
		if (platformSelector != null && !platformSelector.isDisposed()) {
			platformSelector.removeFilter(viewerFilter);
		}
	}

	public IPlatform getPlatform() {
		if (platformSelector != null) {
			// A selected node that is not an IPlatform counts as no platform.
			Object selection = platformSelector.getSelection();
			if (selection instanceof IPlatform) {
				return ((IPlatform) selection);
			}
		}
		return null;
	}

}
