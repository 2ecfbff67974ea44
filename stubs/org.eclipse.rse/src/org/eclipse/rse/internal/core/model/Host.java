// Part of the stand-in for the Eclipse Remote System Explorer API, which no registry serves, written from its callers.
package org.eclipse.rse.internal.core.model;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.rse.core.IRSESystemType;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.core.model.IPropertySet;
import org.eclipse.rse.core.model.ISystemProfile;
import org.eclipse.rse.core.subsystems.IConnectorService;
import org.eclipse.rse.core.subsystems.ISubSystem;
import org.eclipse.rse.internal.services.ssh.SshConnectorService;
import org.eclipse.rse.subsystems.files.core.servicesubsystem.FileServiceSubSystem;
import org.eclipse.rse.subsystems.files.scp.ScpFileSubSystemConfiguration;
import org.eclipse.rse.subsystems.shells.core.subsystems.servicesubsystem.ShellServiceSubSystem;
import org.eclipse.rse.subsystems.terminals.core.TerminalServiceSubSystem;

/** A host of the registry; its id is its name. Identity equality, so it stays a stable map key. */
public class Host extends PlatformObject implements IHost {

	private final SystemRegistry registry;
	private final IRSESystemType systemType;
	private final Map<String, PropertySet> propertySets = new LinkedHashMap<>();
	private final SshConnectorService connectorService;
	private final ISubSystem[] subSystems;
	volatile String name;
	volatile String hostName;
	volatile String description;
	volatile String defaultUserId;

	Host(SystemRegistry registry, IRSESystemType systemType, String name, String hostName, String description) {
		this.registry = registry;
		this.systemType = systemType;
		this.name = name;
		this.hostName = hostName == null ? "" : hostName; //$NON-NLS-1$
		this.description = description == null ? "" : description; //$NON-NLS-1$
		connectorService = new SshConnectorService(this);
		subSystems = new ISubSystem[] {
				new FileServiceSubSystem(this, connectorService,
						(ScpFileSubSystemConfiguration) registry.getSubSystemConfiguration(ScpFileSubSystemConfiguration.ID)),
				new ShellServiceSubSystem(this, connectorService, registry.getSubSystemConfiguration("ssh.shells")), //$NON-NLS-1$
				new TerminalServiceSubSystem(this, connectorService, registry.getSubSystemConfiguration("ssh.terminals")) }; //$NON-NLS-1$
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getAliasName() {
		return name;
	}

	@Override
	public void setAliasName(String newName) {
		if (newName != null && !newName.equals(name)) {
			registry.renameHost(this, newName);
		}
	}

	@Override
	public String getHostName() {
		return hostName;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getDefaultUserId() {
		return defaultUserId;
	}

	@Override
	public void setDefaultUserId(String userId) {
		defaultUserId = userId;
	}

	@Override
	public IRSESystemType getSystemType() {
		return systemType;
	}

	@Override
	public ISystemProfile getSystemProfile() {
		// Every host reports the default private profile in this stub, whereas in RSE each host
		// belongs to the profile it was created in, which need not be the default private one.
		return registry.getSystemProfileManager().getDefaultPrivateSystemProfile();
	}

	@Override
	public IConnectorService[] getConnectorServices() {
		return new IConnectorService[] { connectorService };
	}

	public ISubSystem[] getSubSystems() {
		return subSystems.clone();
	}

	@Override
	public synchronized IPropertySet getPropertySet(String setName) {
		return propertySets.get(setName);
	}

	@Override
	public synchronized IPropertySet createPropertySet(String setName) {
		return propertySets.computeIfAbsent(setName, PropertySet::new);
	}

	@Override
	public synchronized IPropertySet[] getPropertySets() {
		return propertySets.values().toArray(new IPropertySet[0]);
	}

	@Override
	public boolean commit() {
		registry.saveHost(this);
		return true;
	}

	/** Everything that is saved, as text, to tell whether a commit changed something. */
	synchronized String snapshot() {
		StringBuilder text = new StringBuilder();
		text.append(name).append('\0').append(hostName).append('\0').append(description).append('\0')
				.append(defaultUserId).append('\0').append(systemType.getId());
		for (PropertySet set : propertySets.values()) {
			text.append('\0').append(set);
		}
		return text.toString();
	}

	@Override
	public String toString() {
		return name;
	}
}
