// Part of the stand-in for the maker's common library com.intel.commons, which no registry serves; written from its callers.
package com.intel.commons.ui.tree;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * A tree content provider whose subclasses only supply the elements: the children of an element are
 * its getElements, and by default no element has children.
 */
public abstract class AbstractTreeContentProvider implements ITreeContentProvider {

	@Override
	public abstract Object[] getElements(Object inputElement);

	@Override
	public Object[] getChildren(Object parentElement) {
		return getElements(parentElement);
	}

	@Override
	public Object getParent(Object element) {
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		return false;
	}
}
