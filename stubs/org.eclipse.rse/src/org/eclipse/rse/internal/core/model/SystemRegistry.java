// Part of the stand-in for the Eclipse Remote System Explorer API, which no registry serves, written from its callers.
package org.eclipse.rse.internal.core.model;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.rse.core.IRSESystemType;
import org.eclipse.rse.core.RSECorePlugin;
import org.eclipse.rse.core.events.ISystemModelChangeEvents;
import org.eclipse.rse.core.events.ISystemModelChangeListener;
import org.eclipse.rse.core.events.ISystemResourceChangeEvent;
import org.eclipse.rse.core.events.ISystemResourceChangeListener;
import org.eclipse.rse.core.events.SystemModelChangeEvent;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.core.model.IPropertySet;
import org.eclipse.rse.core.model.ISystemProfile;
import org.eclipse.rse.core.model.ISystemProfileManager;
import org.eclipse.rse.core.model.ISystemRegistry;
import org.eclipse.rse.core.subsystems.IConnectorService;
import org.eclipse.rse.core.subsystems.ISubSystem;
import org.eclipse.rse.core.subsystems.ISubSystemConfiguration;
import org.eclipse.rse.core.subsystems.SubSystem;
import org.eclipse.rse.core.subsystems.SubSystemConfiguration;
import org.eclipse.rse.subsystems.files.scp.ScpFileSubSystemConfiguration;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The hosts, kept in creation order in one private profile and saved to an XML file on every change. */
public class SystemRegistry implements ISystemRegistry {

	public static final String SSH_SETTINGS = "SSH Settings"; //$NON-NLS-1$

	private final CoreRegistry types;
	private final File store;
	private final List<Host> hosts = new ArrayList<>();
	private final Map<Host, String> saved = new HashMap<>();
	private final Map<String, ISubSystemConfiguration> configurations = new LinkedHashMap<>();
	/**
	 * Every host belongs to this one fixed profile, and the profile manager hands out only this
	 * profile. RSE's registry instead manages several system profiles, each holding its own hosts.
	 */
	private final ISystemProfile profile = () -> "Private"; //$NON-NLS-1$
	private final ISystemProfileManager profileManager = () -> profile;
	private final List<ISystemModelChangeListener> modelListeners = new CopyOnWriteArrayList<>();
	private final List<ISystemResourceChangeListener> resourceListeners = new CopyOnWriteArrayList<>();

	public SystemRegistry(CoreRegistry types, File store) {
		this.types = types;
		this.store = store;
		// The available subsystem configurations are these three fixed entries. RSE instead builds
		// its configurations from extension-point contributions.
		configurations.put(ScpFileSubSystemConfiguration.ID, new ScpFileSubSystemConfiguration());
		configurations.put("ssh.shells", new SubSystemConfiguration("ssh.shells")); //$NON-NLS-1$ //$NON-NLS-2$
		configurations.put("ssh.terminals", new SubSystemConfiguration("ssh.terminals")); //$NON-NLS-1$ //$NON-NLS-2$
		load();
	}

	// ---- hosts

	@Override
	public IHost createHost(IRSESystemType systemType, String name, String hostName, String description) {
		Host host;
		synchronized (this) {
			checkNewName(name);
			if (systemType == null) {
				throw new IllegalArgumentException("No system type given for connection " + name); //$NON-NLS-1$
			}
			host = newHost(systemType, name, hostName, description);
			hosts.add(host);
			save();
		}
		fire(ISystemModelChangeEvents.SYSTEM_RESOURCE_ADDED, host, null);
		return host;
	}

	@Override
	public void deleteHost(IHost host) {
		Host known = find(host);
		if (known == null) {
			return;
		}
		for (IConnectorService service : known.getConnectorServices()) {
			try {
				service.disconnect(null);
			} catch (Exception e) {
				RSECorePlugin.log(IStatus.WARNING, "Could not disconnect " + host.getName(), e); //$NON-NLS-1$
			}
		}
		synchronized (this) {
			if (!hosts.remove(known)) {
				return;
			}
			saved.remove(known);
			save();
		}
		fire(ISystemModelChangeEvents.SYSTEM_RESOURCE_REMOVED, known, null);
	}

	@Override
	public void renameHost(IHost host, String newName) {
		Host known = require(host);
		String oldName;
		synchronized (this) {
			oldName = known.name;
			if (oldName.equals(newName)) {
				return;
			}
			checkNewName(newName);
			known.name = newName;
			save();
		}
		fire(ISystemModelChangeEvents.SYSTEM_RESOURCE_RENAMED, known, oldName);
	}

	/**
	 * The target profile and the progress monitor are ignored, so the copy joins the single
	 * profile. RSE places the copy in the given target profile.
	 */
	@Override
	public IHost copyHost(IHost host, ISystemProfile targetProfile, String newName, IProgressMonitor monitor) {
		Host source = require(host);
		Host copy;
		synchronized (this) {
			checkNewName(newName);
			copy = new Host(this, source.getSystemType(), newName, source.hostName, source.description);
			copy.defaultUserId = source.defaultUserId;
			for (IPropertySet set : source.getPropertySets()) {
				IPropertySet target = copy.createPropertySet(set.getName());
				for (String key : set.getPropertyKeys()) {
					target.addProperty(key, set.getPropertyValue(key));
				}
			}
			hosts.add(copy);
			save();
		}
		fire(ISystemModelChangeEvents.SYSTEM_RESOURCE_ADDED, copy, null);
		return copy;
	}

	/**
	 * The system type and defaultUserIdLocation arguments are ignored, and the user id is always
	 * stored on the host itself. RSE uses the location argument to decide where the default user
	 * id is kept.
	 */
	@Override
	public void updateHost(IHost host, IRSESystemType systemType, String name, String hostName, String description,
			String defaultUserId, int defaultUserIdLocation) {
		Host known = require(host);
		if (name != null && !name.equals(known.name)) {
			renameHost(known, name);
		}
		synchronized (this) {
			if (hostName != null) {
				known.hostName = hostName;
			}
			if (description != null) {
				known.description = description;
			}
			if (defaultUserId != null) {
				known.defaultUserId = defaultUserId;
			}
			save();
		}
		fire(ISystemModelChangeEvents.SYSTEM_RESOURCE_CHANGED, known, null);
	}

	@Override
	public void saveHost(IHost host) {
		Host known = require(host);
		boolean changed;
		synchronized (this) {
			changed = !known.snapshot().equals(saved.get(known));
			save();
		}
		if (changed) {
			fire(ISystemModelChangeEvents.SYSTEM_RESOURCE_CHANGED, known, null);
		}
	}

	@Override
	public synchronized IHost[] getHosts() {
		return hosts.toArray(new IHost[0]);
	}

	@Override
	public synchronized IHost[] getHostsBySystemType(IRSESystemType systemType) {
		List<IHost> result = new ArrayList<>();
		for (Host host : hosts) {
			if (systemType != null && host.getSystemType().getId().equals(systemType.getId())) {
				result.add(host);
			}
		}
		return result.toArray(new IHost[0]);
	}

	@Override
	public ISystemProfileManager getSystemProfileManager() {
		return profileManager;
	}

	/**
	 * The profile argument is ignored, and the names of all hosts come back. RSE returns only the
	 * names of hosts in the given profile.
	 */
	@Override
	public synchronized Vector<String> getHostAliasNames(ISystemProfile systemProfile) {
		Vector<String> names = new Vector<>();
		for (Host host : hosts) {
			names.add(host.name);
		}
		return names;
	}

	// ---- subsystems

	@Override
	public ISubSystem[] getSubSystems(IHost host) {
		return host instanceof Host ? ((Host) host).getSubSystems() : new ISubSystem[0];
	}

	@Override
	public ISubSystem[] getServiceSubSystems(IHost host, Class<?> serviceType) {
		List<ISubSystem> result = new ArrayList<>();
		for (ISubSystem subSystem : getSubSystems(host)) {
			if (subSystem instanceof SubSystem && serviceType != null
					&& serviceType.isAssignableFrom(((SubSystem) subSystem).getServiceType())) {
				result.add(subSystem);
			}
		}
		return result.toArray(new ISubSystem[0]);
	}

	@Override
	public ISubSystemConfiguration getSubSystemConfiguration(String id) {
		return configurations.get(id);
	}

	@Override
	public boolean areAllSubSystemsConnected(IHost host) {
		ISubSystem[] subSystems = getSubSystems(host);
		for (ISubSystem subSystem : subSystems) {
			if (!subSystem.isConnected()) {
				return false;
			}
		}
		return subSystems.length > 0;
	}

	@Override
	public void connectedStatusChange(ISubSystem subSystem, boolean connected, boolean wasConnected) {
		if (connected != wasConnected) {
			fireResource(ISystemResourceChangeEvent.CONNECTION_STATUS, subSystem);
		}
	}

	/** Closes every host's session; used when the bundle stops. */
	public void disconnectAll() {
		for (IHost host : getHosts()) {
			for (IConnectorService service : host.getConnectorServices()) {
				try {
					if (service.isConnected()) {
						service.disconnect(null);
					}
				} catch (Exception e) {
					// stopping anyway
				}
			}
		}
	}

	// ---- listeners

	@Override
	public void addSystemModelChangeListener(ISystemModelChangeListener listener) {
		if (listener != null && !modelListeners.contains(listener)) {
			modelListeners.add(listener);
		}
	}

	@Override
	public void removeSystemModelChangeListener(ISystemModelChangeListener listener) {
		modelListeners.remove(listener);
	}

	@Override
	public void addSystemResourceChangeListener(ISystemResourceChangeListener listener) {
		if (listener != null && !resourceListeners.contains(listener)) {
			resourceListeners.add(listener);
		}
	}

	@Override
	public void removeSystemResourceChangeListener(ISystemResourceChangeListener listener) {
		resourceListeners.remove(listener);
	}

	private void fire(int type, Host host, String oldName) {
		SystemModelChangeEvent event = new SystemModelChangeEvent(type, ISystemModelChangeEvents.SYSTEM_RESOURCETYPE_HOST,
				host, oldName);
		for (ISystemModelChangeListener listener : modelListeners) {
			try {
				listener.systemModelResourceChanged(event);
			} catch (RuntimeException e) {
				RSECorePlugin.log(IStatus.ERROR, "A model change listener failed", e); //$NON-NLS-1$
			}
		}
		fireResource(type, host);
	}

	private void fireResource(int type, Object source) {
		ISystemResourceChangeEvent event = new ISystemResourceChangeEvent() {
			@Override
			public int getType() {
				return type;
			}

			@Override
			public Object getSource() {
				return source;
			}
		};
		for (ISystemResourceChangeListener listener : resourceListeners) {
			try {
				listener.systemResourceChanged(event);
			} catch (RuntimeException e) {
				RSECorePlugin.log(IStatus.ERROR, "A resource change listener failed", e); //$NON-NLS-1$
			}
		}
	}

	// ---- helpers

	private Host newHost(IRSESystemType systemType, String name, String hostName, String description) {
		Host host = new Host(this, systemType, name, hostName, description);
		if (CoreRegistry.SSH.getId().equals(systemType.getId())) {
			host.createPropertySet(SSH_SETTINGS).addProperty("port", "22"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return host;
	}

	private void checkNewName(String name) {
		if (name == null || name.trim().isEmpty()) {
			throw new IllegalArgumentException("The connection name is empty"); //$NON-NLS-1$
		}
		for (Host host : hosts) {
			if (host.name.equals(name)) {
				throw new IllegalArgumentException("A connection named " + name + " already exists"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	private synchronized Host find(IHost host) {
		return host instanceof Host && hosts.contains(host) ? (Host) host : null;
	}

	private Host require(IHost host) {
		Host known = find(host);
		if (known == null) {
			throw new IllegalArgumentException("Unknown connection " + (host == null ? null : host.getName())); //$NON-NLS-1$
		}
		return known;
	}

	// ---- persistence: <hosts><host name hostName description userId systemType>
	//                   <propertySet name><property key value/></propertySet></host></hosts>

	/** Writes all hosts; called with the lock held. */
	private void save() {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("hosts"); //$NON-NLS-1$
			doc.appendChild(root);
			for (Host host : hosts) {
				Element h = doc.createElement("host"); //$NON-NLS-1$
				h.setAttribute("name", host.name); //$NON-NLS-1$
				h.setAttribute("hostName", host.hostName); //$NON-NLS-1$
				h.setAttribute("description", host.description); //$NON-NLS-1$
				if (host.defaultUserId != null) {
					h.setAttribute("userId", host.defaultUserId); //$NON-NLS-1$
				}
				h.setAttribute("systemType", host.getSystemType().getId()); //$NON-NLS-1$
				for (IPropertySet set : host.getPropertySets()) {
					Element s = doc.createElement("propertySet"); //$NON-NLS-1$
					s.setAttribute("name", set.getName()); //$NON-NLS-1$
					for (String key : set.getPropertyKeys()) {
						Element p = doc.createElement("property"); //$NON-NLS-1$
						p.setAttribute("key", key); //$NON-NLS-1$
						p.setAttribute("value", set.getPropertyValue(key)); //$NON-NLS-1$
						s.appendChild(p);
					}
					h.appendChild(s);
				}
				root.appendChild(h);
				saved.put(host, host.snapshot());
			}
			store.getParentFile().mkdirs();
			File temp = new File(store.getPath() + ".tmp"); //$NON-NLS-1$
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			transformer.transform(new DOMSource(doc), new StreamResult(temp));
			Files.move(temp.toPath(), store.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception e) {
			RSECorePlugin.log(IStatus.ERROR, "Could not save the connections to " + store, e); //$NON-NLS-1$
		}
	}

	private void load() {
		if (!store.isFile()) {
			return;
		}
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(store);
			NodeList list = doc.getDocumentElement().getElementsByTagName("host"); //$NON-NLS-1$
			for (int i = 0; i < list.getLength(); i++) {
				Element h = (Element) list.item(i);
				IRSESystemType type = types.getSystemTypeById(h.getAttribute("systemType")); //$NON-NLS-1$
				String name = h.getAttribute("name"); //$NON-NLS-1$
				if (type == null || name.isEmpty() || getHostAliasNames(profile).contains(name)) {
					RSECorePlugin.log(IStatus.WARNING, "Skipped stored connection " + name, null); //$NON-NLS-1$
					continue;
				}
				Host host = newHost(type, name, h.getAttribute("hostName"), h.getAttribute("description")); //$NON-NLS-1$ //$NON-NLS-2$
				if (h.hasAttribute("userId")) { //$NON-NLS-1$
					host.defaultUserId = h.getAttribute("userId"); //$NON-NLS-1$
				}
				NodeList sets = h.getElementsByTagName("propertySet"); //$NON-NLS-1$
				for (int j = 0; j < sets.getLength(); j++) {
					Element s = (Element) sets.item(j);
					IPropertySet set = host.createPropertySet(s.getAttribute("name")); //$NON-NLS-1$
					NodeList properties = s.getElementsByTagName("property"); //$NON-NLS-1$
					for (int k = 0; k < properties.getLength(); k++) {
						Element p = (Element) properties.item(k);
						set.addProperty(p.getAttribute("key"), p.getAttribute("value")); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
				hosts.add(host);
				saved.put(host, host.snapshot());
			}
		} catch (Exception e) {
			RSECorePlugin.log(IStatus.ERROR, "Could not load the connections from " + store, e); //$NON-NLS-1$
		}
	}
}
