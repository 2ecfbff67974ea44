// Part of the stand-in for the maker's common library com.intel.commons, which no registry serves; written from its callers.
package com.intel.commons.ui;

import org.eclipse.jface.action.IMenuManager;

/**
 * An object that adds items to the local (view) menu of the view it is selected in.
 */
public interface ILocalToolbarMenuContribution {
	void contributeLocalToolbarMenu(IMenuManager manager);
}
