// Part of the stand-in for the maker's common library com.intel.commons, which no registry serves; written from its callers.
package com.intel.commons.ui.tree;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Tree content from {@link ITreeContentContributor}s: the elements and children of a contributor are
 * its tree children; other elements have none.
 */
public class ContributionTreeContentProvider implements ITreeContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		Object[] children = null;
		if (parentElement instanceof ITreeContentContributor) {
			children = ((ITreeContentContributor) parentElement).getTreeChildren();
		}
		return (children != null) ? children : new Object[0];
	}

	@Override
	public Object getParent(Object element) {
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		return (element instanceof ITreeContentContributor) && ((ITreeContentContributor) element).hasTreeChildren();
	}
}
