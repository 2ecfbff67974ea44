/*
 * Describes one kind of connection by its own id and its RSE system type id, supplies the wizard
 * pages for creating such a connection, and builds a Connection from an RSE host.
 */
package com.intel.core.connection;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.core.subsystems.ISubSystemConfiguration;
import org.eclipse.rse.ui.wizards.newconnection.ISystemNewConnectionWizardPage;

public interface IConnectionTypeFactory {

  String getId();

  String getSystemTypeId();

  ISystemNewConnectionWizardPage[] getNewConnectionWizardPages(
      IWizard wParent, ISubSystemConfiguration factory);

  Connection createConnection(IHost host);

}
