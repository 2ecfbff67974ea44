// Part of the stand-in for the Eclipse Remote System Explorer API, which no registry serves, written from its callers.
package org.eclipse.rse.core.subsystems;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.core.model.IPropertySet;

/** The live link to a host, shared by the host's subsystems. */
public interface IConnectorService {

	IHost getHost();

	boolean isConnected();

	/** Prepares the credentials of the next connect; never prompts. */
	void acquireCredentials(boolean reacquire);

	/** Fires BEFORE_CONNECT and, on success, AFTER_CONNECT; throws on failure. */
	void connect(IProgressMonitor monitor) throws Exception;

	/** Fires BEFORE_DISCONNECT and AFTER_DISCONNECT unless already fully disconnected. */
	void disconnect(IProgressMonitor monitor) throws Exception;

	ISubSystem[] getSubSystems();

	/** @return the host's property set of this name, or null. */
	IPropertySet getPropertySet(String name);

	/** Remembers a password for the following connects (memory only). */
	void setPassword(String userId, String password, boolean persist, boolean propagate);

	/** Forgets any remembered password. */
	void clearPassword(boolean persist, boolean propagate);

	void addCommunicationsListener(ICommunicationsListener listener);

	void removeCommunicationsListener(ICommunicationsListener listener);
}
