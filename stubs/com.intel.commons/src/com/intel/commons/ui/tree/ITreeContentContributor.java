// Part of the stand-in for the maker's common library com.intel.commons, which no registry serves; written from its callers.
package com.intel.commons.ui.tree;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * The input of a tree viewer that uses {@link ContributionTreeContentProvider} and
 * {@link ContributionLabelProvider}: it supplies the rows and their label provider.
 */
public interface ITreeContentContributor {
	boolean hasTreeChildren();

	Object[] getTreeChildren();

	/**
	 * The label provider of the rows; {@link ContributionLabelProvider} asks once per input and
	 * disposes it when the input changes or the viewer goes away.
	 */
	CellLabelProvider getTreeLabelProvider(TreeViewer viewer);
}
