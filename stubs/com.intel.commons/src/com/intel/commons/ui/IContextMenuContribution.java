// Part of the stand-in for the maker's common library com.intel.commons, which no registry serves; written from its callers.
package com.intel.commons.ui;

import org.eclipse.jface.action.IMenuManager;

/**
 * An object that adds items to the context menu it is shown in.
 */
public interface IContextMenuContribution {
	void contributeContextMenu(IMenuManager manager);
}
