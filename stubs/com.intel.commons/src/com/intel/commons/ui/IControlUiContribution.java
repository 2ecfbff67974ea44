// Part of the stand-in for the maker's common library com.intel.commons, which no registry serves; written from its callers.
package com.intel.commons.ui;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * An object that contributes a panel of controls.
 */
public interface IControlUiContribution {
	/**
	 * @return the control created in parent, or null for no panel.
	 */
	Control contributeControlUi(Composite parent);
}
