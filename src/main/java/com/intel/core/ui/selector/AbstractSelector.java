package com.intel.core.ui.selector;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

/**
 * Abstract class that allows filtering and returns the selected object in the
 * selector
 * 
 * 
 */
public abstract class AbstractSelector extends Composite implements
		ISelectorFilter {

	/**
	 * @param parent
	 *            the parent
	 * @param style
	 *            the style
	 */
	public AbstractSelector(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	public void addFilter(ViewerFilter filter) {
		TreeViewer tv = getTreeViewer();
		// A null filter, a missing viewer or a disposed control makes this a no-op.
		if (filter != null && tv != null && !tv.getControl().isDisposed()) {
			getTreeViewer().addFilter(filter);
			// If filtering leaves nothing selected, the first remaining top-level item is selected
			// so getSelection still has something to return.
			final Tree tree = tv.getTree();
			// Ensure there is something selected in the tree
			if (tree.getSelectionCount() == 0 && tree.getItemCount() > 0)
				tree.select(tree.getItems()[0]);
		}
	}

	@Override
	public void removeFilter(ViewerFilter filter) {
		TreeViewer tv = getTreeViewer();
		if (filter != null && tv != null && !tv.getControl().isDisposed()) {
			getTreeViewer().removeFilter(filter);
		}
	}

	/**
	 * @return the used treeviewer
	 */
	public abstract TreeViewer getTreeViewer();

	/**
	 * Returns the object in the selector that was selected or null
	 * 
	 * @return the selected object
	 */
	public Object getSelection() {
		TreeViewer tv = getTreeViewer();
		if (tv != null && !tv.getControl().isDisposed()) {
			ISelection sel = tv.getSelection();
			// Only a structured selection yields an element; when several are selected, the first
			// one is returned.
			if (sel instanceof IStructuredSelection)
				return ((IStructuredSelection) sel).getFirstElement();
		}
		return null;
	}

}
