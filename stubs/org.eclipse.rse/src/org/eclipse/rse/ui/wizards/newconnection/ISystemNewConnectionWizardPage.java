// Part of the stand-in for the Eclipse Remote System Explorer API, which no registry serves, written from its callers.
package org.eclipse.rse.ui.wizards.newconnection;

import org.eclipse.jface.wizard.IWizardPage;

/** A page of a new-connection wizard. */
public interface ISystemNewConnectionWizardPage extends IWizardPage {
}
