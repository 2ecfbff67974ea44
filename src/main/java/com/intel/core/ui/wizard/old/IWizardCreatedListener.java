/*
 * Callback told of each nested wizard once the selection page creates it.
 */
package com.intel.core.ui.wizard.old;

import org.eclipse.jface.wizard.Wizard;

public interface IWizardCreatedListener {

    void wizardCreated(Wizard wizard);
}
