/*
 * Shows the platforms held by the PlatformManager singleton in a single-selection tree, sorted by
 * the platforms' own compareTo, with names as labels and descriptions as tooltips. The constructor
 * attaches the content, label and sort providers before setting the input, then pre-selects the
 * first sorted entry. getSelection then reports whichever platform is chosen.
 */
package com.intel.core.ui.platform;

import com.intel.commons.ui.tree.AbstractTreeContentProvider;
import com.intel.core.platform.IPlatform;
import com.intel.core.platform.PlatformManager;
import com.intel.core.ui.selector.AbstractSelector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Dedicated viewer for selecting a platform out of a list of available platforms.
 */
public class PlatformSelector extends AbstractSelector {

	protected static Logger logger = LogManager.getLogger("com.intel.core");

	private final TreeViewer viewerPlatforms;

	/**
	 * Fills the tree with the manager's platforms; any other input gives an empty tree rather than
	 * an error.
	 */
	private final ITreeContentProvider contentProvider = new AbstractTreeContentProvider() {

		@Override
		public Object[] getElements(final Object element) {
			if (element instanceof PlatformManager) {
				return ((PlatformManager)element).getPlatforms();
			}
			return new Object[0];
		}
	};

	/**
	 * Label text comes from the platform name; cells for non-platform elements are left unchanged.
	 */
	private final CellLabelProvider labelProvider = new CellLabelProvider() {

		@Override
		public String getToolTipText(final Object element) {
			if (element instanceof IPlatform) {
				IPlatform platform = (IPlatform)element;
				return platform.getDescription();
			}
			return super.getToolTipText(element);
		}

		@Override
		public void update(final ViewerCell cell) {
			Object element = cell.getElement();
			if (element instanceof IPlatform) {
				IPlatform platform = (IPlatform)element;
				cell.setText(platform.getName());
			}
		}
	};

	/**
	 * Orders platforms by their compareTo, which AbstractPlatform subclasses base on the name; a
	 * pair that is not two platforms is logged and treated as equal (0) so sorting can continue.
	 */
	private final ViewerComparator comparator = new ViewerComparator() {
		@Override
		public int compare(final Viewer viewer, final Object element1, final Object element2) {
			if ((element1 instanceof IPlatform) && (element2 instanceof IPlatform)) {
				IPlatform platform1 = (IPlatform)element1;
				IPlatform platform2 = (IPlatform)element2;

				return platform1.compareTo(platform2);
			} else {
				logger.error("Comparison of wrong types, Element1: {}, Element2: {}.", element1, element2);
			}
			return 0;
		}
	};

	/**
	 * Constructor.
	 *
	 * @param parent {@link Composite} parent.
	 */
	public PlatformSelector(final Composite parent) {
		super(parent, SWT.NONE);

		this.setLayout(new FillLayout());

		// SINGLE allows only one selected item, so getSelection needs just the first element.
		viewerPlatforms = new TreeViewer(this, SWT.SINGLE);

		viewerPlatforms.setContentProvider(contentProvider);
		viewerPlatforms.setLabelProvider(labelProvider);
		viewerPlatforms.setComparator(comparator);
		viewerPlatforms.setInput(PlatformManager.getInstance());

		// Selects the first item on the tree widget itself, which after sorting is the
		// lowest-ordered platform; with no platforms nothing is selected.
		TreeItem[] treeItems = viewerPlatforms.getTree().getItems();
		if (treeItems.length != 0) {
			viewerPlatforms.getTree().select(treeItems[0]);
		}

		viewerPlatforms.refresh();
	}

	@Override
	public TreeViewer getTreeViewer() {
		return viewerPlatforms;
	}

	/**
	 * Returns the selected platform, or null when nothing is selected or the selection is not
	 * structured.
	 */
	@Override
	public Object getSelection() {
		ISelection selection = viewerPlatforms.getSelection();
		if (selection instanceof IStructuredSelection) {
			return ((IStructuredSelection)selection).getFirstElement();
		}
		return null;
	}

}
