/*
 * Lists project type factories in a single-selection tree, sorted by their own compareTo and
 * labelled by project type name. Which factories appear depends on the tree input. A
 * PlatformConfiguration restricts the list to the factories that ProjectManager supports for it,
 * while any other input, including the initial null, lists every factory. setPlatformConfiguration
 * swaps the input and, when nothing is selected afterwards, picks the first sorted entry.
 */
package com.intel.core.ui.project;

import com.intel.commons.ui.tree.AbstractTreeContentProvider;
import com.intel.core.platform.PlatformConfiguration;
import com.intel.core.project.AbstractProjectTypeFactory;
import com.intel.core.project.ProjectManager;
import com.intel.core.ui.selector.AbstractSelector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Dedicated viewer for selecting a low level project type out of a list of supported related types.
 */
public class ProjectTypeFactorySelector extends AbstractSelector {

	protected static Logger logger = LogManager.getLogger("com.intel.core");

	private final TreeViewer treeViewer;

	/**
	 * Any input other than a PlatformConfiguration, including null, falls back to the full factory
	 * list.
	 */
	private final ITreeContentProvider contentProvider = new AbstractTreeContentProvider() {

		@Override
		public Object[] getElements(final Object inputElement) {
			if (inputElement instanceof PlatformConfiguration) {
				return ProjectManager.getInstance().getSupportedFactories((PlatformConfiguration)inputElement);
			} else {
				return ProjectManager.getInstance().getProjectTypeFactories();
			}
		}
	};

	/**
	 * Cells for elements that are not factories keep whatever text they already had.
	 */
	private final CellLabelProvider labelProvider = new CellLabelProvider() {

		@Override
		public void update(final ViewerCell cell) {
			Object element = cell.getElement();
			if (element instanceof AbstractProjectTypeFactory) {
				AbstractProjectTypeFactory factory = (AbstractProjectTypeFactory)element;
				cell.setText(factory.getProjectTypeName());
			}
		}
	};

	/**
	 * A pair that is not two factories is logged and reported as equal (0), so sorting continues
	 * instead of failing.
	 */
	private final ViewerComparator comparator = new ViewerComparator() {
		@Override
		public int compare(final Viewer viewer, final Object element1, final Object element2) {
			if ((element1 instanceof AbstractProjectTypeFactory) && (element2 instanceof AbstractProjectTypeFactory)) {
				AbstractProjectTypeFactory factory1 = (AbstractProjectTypeFactory)element1;
				AbstractProjectTypeFactory factory2 = (AbstractProjectTypeFactory)element2;

				return factory1.compareTo(factory2);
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
	public ProjectTypeFactorySelector(final Composite parent) {
		super(parent, SWT.NONE);

		this.setLayout(new FillLayout());

		treeViewer = new TreeViewer(this, SWT.SINGLE);

		treeViewer.setContentProvider(contentProvider);
		treeViewer.setLabelProvider(labelProvider);
		treeViewer.setComparator(comparator);
		// A null input makes the content provider list every factory until a platform
		// configuration is supplied.
		treeViewer.setInput(null);
	}

	@Override
	public TreeViewer getTreeViewer() {
		return treeViewer;
	}

	/**
	 * Update the list according to the {@link PlatformConfiguration} that has been selected.
	 *
	 * @param platformConfiguration The selected platform configuration
	 */
	public void setPlatformConfiguration(final PlatformConfiguration platformConfiguration) {
		// Calls after the tree has been disposed are ignored, so a late update from elsewhere does
		// not touch a dead widget.
		if (!treeViewer.getTree().isDisposed()) {
			treeViewer.setInput(platformConfiguration);

			// A default is picked only when the inherited getSelection reports nothing. The first
			// tree item is the lowest-ordered factory, and an empty list leaves the selection
			// empty.
			if (getSelection() == null) {
				TreeItem[] items = treeViewer.getTree().getItems();
				if ((items != null) && (items.length > 0)) {
					treeViewer.setSelection(new StructuredSelection(items[0].getData()));
				}
			}
		}
	}
}
