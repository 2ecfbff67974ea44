package com.intel.core.example.sample;

import com.intel.core.connection.Connection;

import org.eclipse.rse.core.model.IHost;

/**
 * A connection to an example board over SSH.
 */
public class SampleConnection extends Connection {

	public SampleConnection(IHost host) {
		super(host);
	}

	@Override
	public String getSystemTypeId() {
		return SampleConnectionTypeFactory.SYSTEM_TYPE_ID;
	}

	@Override
	public String getToolTipText() {
		return super.getToolTipText() + " (" + host.getHostName() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
