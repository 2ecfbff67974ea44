package com.intel.core.ui.selector;

import org.eclipse.jface.viewers.ViewerFilter;

/**
 * ISelectorFilter provides methods added or removing filters from a selector
 * 
 */
public interface ISelectorFilter {

	/**
	 * Add a filter to the selector
	 * 
	 * @param filter
	 *            the filter to add
	 */
	public void addFilter(ViewerFilter filter);

	/**
	 * Remove a filter from the selector
	 * 
	 * @param filter
	 *            the filter to remove
	 */
	public void removeFilter(ViewerFilter filter);

}
