package com.intel.core.example.sample;

import com.intel.core.connection.ConnectionManager;
import com.intel.core.connection.RSEHelper;
import com.intel.core.connection.rse.model.ConnectionResource;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.rse.core.RSECorePlugin;
import org.eclipse.rse.core.events.ISystemModelChangeEvents;
import org.eclipse.rse.core.events.SystemModelChangeEvent;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.ui.wizards.newconnection.ISystemNewConnectionWizardPage;

/**
 * The new-connection wizard of the SSH system type (plugin.xml: org.eclipse.rse.ui.newConnectionWizards).
 * Its pages come from com.intel.core's connection type factory of that type; Finish makes the host
 * and marks it with the factory id so that ConnectionManager makes its connection.
 */
public class SampleNewConnectionWizard extends Wizard {

	/** The host's property set of the SSH connector service; its "port" defaults to 22. */
	private static final String SSH_SETTINGS = "SSH Settings"; //$NON-NLS-1$

	private IHost createdHost;

	public SampleNewConnectionWizard() {
		setWindowTitle("New Connection");
	}

	@Override
	public void addPages() {
		for (ISystemNewConnectionWizardPage page : ConnectionManager.getInstance().getNewConnectionWizardPages(
				SampleConnectionTypeFactory.SYSTEM_TYPE_ID, this,
				RSECorePlugin.getTheSystemRegistry().getSubSystemConfiguration("ssh.files"))) { //$NON-NLS-1$
			addPage(page);
		}
	}

	/**
	 * @return the host made by Finish, else null
	 */
	public IHost getCreatedHost() {
		return createdHost;
	}

	@Override
	public boolean performFinish() {
		SampleConnectionPage page = null;
		for (IWizardPage current : getPages()) {
			if (current instanceof SampleConnectionPage) {
				page = (SampleConnectionPage) current;
			}
		}
		if (page == null) {
			return false;
		}
		IHost host = RSEHelper.getInstance(SampleConnectionTypeFactory.SYSTEM_TYPE_ID)
				.createRSEConnection(page.getHostName(), page.getConnectionName());
		if (host == null) {
			page.setErrorMessage("Could not create the connection " + page.getConnectionName() + ".");
			return false;
		}
		// createRSEConnection has already announced the host, without the factory id, so
		// ConnectionManager skipped it: mark it now, save it and announce it again.
		if (page.getPort() != null) {
			host.createPropertySet(SSH_SETTINGS).addProperty("port", page.getPort()); //$NON-NLS-1$
		}
		host.createPropertySet(ConnectionResource.PROPERTY_SET_NAME).addProperty(
				SampleConnectionTypeFactory.FACTORY_ID_PROPERTY, SampleConnectionTypeFactory.FACTORY_ID);
		host.commit();
		ConnectionManager.getInstance().systemModelResourceChanged(new SystemModelChangeEvent(
				ISystemModelChangeEvents.SYSTEM_RESOURCE_ADDED, ISystemModelChangeEvents.SYSTEM_RESOURCETYPE_HOST, host, null));
		createdHost = host;
		return true;
	}
}
