// Part of the stand-in for the maker's common library com.intel.commons, which no registry serves; written from its callers.
package com.intel.commons.ui;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * An object that contributes a toolbar control, e.g. to the title of its panel.
 */
public interface IToolbarContribution {
	/**
	 * @return the toolbar control created in parent.
	 */
	Control contributeToolbar(Composite parent);
}
