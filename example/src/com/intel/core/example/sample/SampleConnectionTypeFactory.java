package com.intel.core.example.sample;

import com.intel.core.connection.Connection;
import com.intel.core.connection.IConnectionTypeFactory;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.rse.core.IRSESystemType;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.core.subsystems.ISubSystemConfiguration;
import org.eclipse.rse.ui.wizards.newconnection.ISystemNewConnectionWizardPage;

/**
 * Makes the connections to example boards: SSH hosts that carry this factory's id.
 */
public class SampleConnectionTypeFactory implements IConnectionTypeFactory {

	public static final String FACTORY_ID = "com.intel.core.example.connectionType"; //$NON-NLS-1$
	public static final String SYSTEM_TYPE_ID = IRSESystemType.SYSTEMTYPE_SSH_ONLY_ID;
	/** Key, in the host's property set ConnectionResource.PROPERTY_SET_NAME, of the factory id. */
	public static final String FACTORY_ID_PROPERTY = "com.intel.core.connection.factory.id"; //$NON-NLS-1$

	@Override
	public String getId() {
		return FACTORY_ID;
	}

	@Override
	public String getSystemTypeId() {
		return SYSTEM_TYPE_ID;
	}

	@Override
	public ISystemNewConnectionWizardPage[] getNewConnectionWizardPages(IWizard parent, ISubSystemConfiguration configuration) {
		return new ISystemNewConnectionWizardPage[] { new SampleConnectionPage() };
	}

	@Override
	public Connection createConnection(IHost host) {
		return new SampleConnection(host);
	}
}
