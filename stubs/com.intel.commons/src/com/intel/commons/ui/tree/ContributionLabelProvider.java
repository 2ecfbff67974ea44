// Part of the stand-in for the maker's common library com.intel.commons, which no registry serves; written from its callers.
package com.intel.commons.ui.tree;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerCell;

/**
 * Labels and tooltips from the label provider of the viewer's input, an {@link ITreeContentContributor}.
 * That provider is asked for once per input and disposed when the input changes or on dispose.
 * Tooltips show only if ColumnViewerToolTipSupport is enabled for the viewer.
 */
public class ContributionLabelProvider extends CellLabelProvider {
	private final TreeViewer viewer;
	private Object input;
	private CellLabelProvider delegate;

	public ContributionLabelProvider(TreeViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void update(ViewerCell cell) {
		CellLabelProvider provider = getDelegate();
		if (provider != null) {
			provider.update(cell);
		} else {
			cell.setText(String.valueOf(cell.getElement()));
		}
	}

	@Override
	public String getToolTipText(Object element) {
		CellLabelProvider provider = getDelegate();
		return (provider != null) ? provider.getToolTipText(element) : null;
	}

	@Override
	public void dispose() {
		disposeDelegate();
		super.dispose();
	}

	private CellLabelProvider getDelegate() {
		Object current = viewer.getInput();
		if (current != input) {
			disposeDelegate();
			input = current;
			if (current instanceof ITreeContentContributor) {
				delegate = ((ITreeContentContributor) current).getTreeLabelProvider(viewer);
			}
		}
		return delegate;
	}

	private void disposeDelegate() {
		if (delegate != null) {
			delegate.dispose();
			delegate = null;
		}
		input = null;
	}
}
