// Part of the stand-in for the Eclipse Remote System Explorer API, which no registry serves, written from its callers.
package org.eclipse.rse.core.model;

import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.rse.core.IRSESystemType;
import org.eclipse.rse.core.events.ISystemModelChangeListener;
import org.eclipse.rse.core.events.ISystemResourceChangeListener;
import org.eclipse.rse.core.subsystems.ISubSystem;
import org.eclipse.rse.core.subsystems.ISubSystemConfiguration;

/**
 * The hosts of the workspace. Every change is saved at once; model events (1 added, 2 removed,
 * 4 changed, 8 renamed) go synchronously to the listeners on the calling thread. Invalid
 * arguments (duplicate or empty names, unknown hosts) raise IllegalArgumentException.
 */
public interface ISystemRegistry {

	/** Creates a host; SSH hosts get an "SSH Settings" property set with port 22. */
	IHost createHost(IRSESystemType systemType, String name, String hostName, String description);

	/** Disconnects and removes the host. */
	void deleteHost(IHost host);

	void renameHost(IHost host, String newName);

	IHost copyHost(IHost host, ISystemProfile targetProfile, String newName, IProgressMonitor monitor);

	void updateHost(IHost host, IRSESystemType systemType, String name, String hostName, String description,
			String defaultUserId, int defaultUserIdLocation);

	void saveHost(IHost host);

	IHost[] getHosts();

	IHost[] getHostsBySystemType(IRSESystemType systemType);

	ISystemProfileManager getSystemProfileManager();

	Vector<String> getHostAliasNames(ISystemProfile profile);

	ISubSystem[] getSubSystems(IHost host);

	/** Subsystems of the host whose service has the given type (IFileService, IShellService, ITerminalService). */
	ISubSystem[] getServiceSubSystems(IHost host, Class<?> serviceType);

	/** @param id "ssh.files", "ssh.shells" or "ssh.terminals"; null for others. */
	ISubSystemConfiguration getSubSystemConfiguration(String id);

	boolean areAllSubSystemsConnected(IHost host);

	void connectedStatusChange(ISubSystem subSystem, boolean connected, boolean wasConnected);

	void addSystemModelChangeListener(ISystemModelChangeListener listener);

	void removeSystemModelChangeListener(ISystemModelChangeListener listener);

	void addSystemResourceChangeListener(ISystemResourceChangeListener listener);

	void removeSystemResourceChangeListener(ISystemResourceChangeListener listener);
}
