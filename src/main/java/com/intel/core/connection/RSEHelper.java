/*
 * Wraps the Eclipse RSE registry for one system type, with one helper per type id kept in a static
 * map that getInstance fills on first use. Hosts are created, copied, renamed, deleted, connected
 * and disconnected through the shared system registry. Creating a host, deleting one and changing
 * an address also update the proxy service's non-proxied host list to match the hosts' addresses.
 * Each helper owns one communications listener that callers attach to a connection's connector
 * services; its events go to the matching Connection and then to the static observer list. Shell
 * commands run one at a time under a per-helper lock, and the last output line is returned.
 */
package com.intel.core.connection;

import com.intel.commons.BackgroundRunWithProgress;
import com.intel.commons.MessageBoxHelper;
import com.intel.core.Activator;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.rse.core.IRSECoreRegistry;
import org.eclipse.rse.core.IRSESystemType;
import org.eclipse.rse.core.RSECorePlugin;
import org.eclipse.rse.core.events.ISystemModelChangeEvent;
import org.eclipse.rse.core.events.ISystemModelChangeEvents;
import org.eclipse.rse.core.events.ISystemResourceChangeListener;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.core.model.ISystemProfile;
import org.eclipse.rse.core.model.ISystemRegistry;
import org.eclipse.rse.core.subsystems.CommunicationsEvent;
import org.eclipse.rse.core.subsystems.ICommunicationsListener;
import org.eclipse.rse.core.subsystems.IConnectorService;
import org.eclipse.rse.core.subsystems.ISubSystem;
import org.eclipse.rse.core.subsystems.ISubSystemConfiguration;
import org.eclipse.rse.internal.terminals.ui.TerminalServiceHelper;
import org.eclipse.rse.internal.terminals.ui.views.TerminalViewer;
import org.eclipse.rse.internal.terminals.ui.views.TerminalsUI;
import org.eclipse.rse.services.clientserver.messages.SystemMessageException;
import org.eclipse.rse.services.files.IFileService;
import org.eclipse.rse.services.shells.IShellService;
import org.eclipse.rse.services.terminals.ITerminalService;
import org.eclipse.rse.subsystems.files.scp.ScpFileSubSystemConfiguration;
import org.eclipse.rse.subsystems.shells.core.subsystems.servicesubsystem.ShellServiceSubSystem;
import org.eclipse.rse.subsystems.terminals.core.ITerminalServiceSubSystem;
import org.eclipse.rse.subsystems.terminals.core.elements.TerminalElement;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/****************************************************************************
 * CLASS RSEHelper
 * -------------
 * This classe offers methods for simplyfiing the usage of the RSE framework
 * for the connections of a given system type.
 *
 ****************************************************************************
 */
public class RSEHelper
{

	/**
	 * Static and protected, so one logger serves every helper instance and any subclass.
	 */
	protected static Logger logger = LogManager.getLogger("com.intel.core"); //$NON-NLS-1$
	/**
	 * Static, so observers are shared by the helpers of all system types and each helper's
	 * listener notifies all of them. Copy-on-write, as they may register while an event is
	 * dispatched.
	 */
	private static List<IConnectionStatusObserver> connectionStatusObservers = new CopyOnWriteArrayList<IConnectionStatusObserver>();
/** 
 * Reference on the main RSE instance.
 */
	private static ISystemRegistry sysRegistry = RSECorePlugin.getDefault().getSystemRegistry();
/** 
 * RSEHelper instances, one per system type id.
 */
	private static Map<String, RSEHelper> instances = new HashMap<String, RSEHelper>();
	/**
	 * The same instance is added by addConnectionCommuncationListener and removed by
	 * removeConnectionCommuncationListener, so a removal on this helper finds what this helper
	 * added.
	 */
	private CommunicationsListener communicationsListener = new CommunicationsListener();

/**
 * Reference on the RSE Core Registry instance.
 */		
	private IRSECoreRegistry coreRegistry = null;
/** 
 * Reference on the system type instance.
 */
	private IRSESystemType connectionType = null;

/** 
 * Reference on the proxy service instance.
 */
	private IProxyService service = null;
	/**
	 * Serializes executeShellCommand on this helper separately from the monitor used by the
	 * synchronized methods, so a running command does not hold up connect, rename or delete on the
	 * same helper.
	 */
	private final Object commandLock = new Object();

/**************************************************************************
 * METHOD PRIVATE RSEHELPER() 
 * #------------------#
 * Constructor
 *
 **************************************************************************
 */
	private RSEHelper(String systemTypeId) {
		// Any failure while looking up the core registry, the system type or the proxy service is
		// only logged, and the remaining fields stay null; methods such as getRSEConnections and
		// addNonProxyHost check these fields for null before using them.
		try {
			coreRegistry = RSECorePlugin.getDefault().getCoreRegistry();

			if (coreRegistry != null) {
				// An id the registry does not know leaves connectionType null, and
				// getRSEConnections then yields an empty array.
				connectionType = coreRegistry.getSystemTypeById(systemTypeId);
			}
			BundleContext context = Activator.getDefault().getBundle().getBundleContext();
			// The proxy service is looked up once through the bundle context of the plug-in
			// activator; with no registered service, service stays null and non-proxy host updates
			// are skipped.
			ServiceReference<?> reference = context.getServiceReference(IProxyService.class.getName());
			if (reference != null) {
				service = (IProxyService) context.getService(reference);
			}
		} catch (Exception e) {
			logger.error("Failed to initialize the RSEHelperSSH:\n{}", e.getMessage());
		}
	}

	/**
	 * Passes the state changes of connector services to the Connection registered for the event's
	 * host, then to every observer; each helper has one instance.
	 */
	private class CommunicationsListener implements ICommunicationsListener
	{

		@Override
		public boolean isPassiveCommunicationsListener() {

			return true;
		}

		@Override
		public void communicationsStateChange(CommunicationsEvent event) {
			// The event's source subsystem supplies the host, and that host is the key used to
			// find the Connection.
			final IHost host = event.getSystem().getHost();
			if (host != null) {
				final Connection connection = ConnectionManager.getInstance().getConnection(host);
				if (connection != null) {
					// Only the four connect and disconnect states are forwarded to the Connection;
					// any other state only reaches the observers.
					switch (event.getState())
					{
					case CommunicationsEvent.BEFORE_CONNECT:
						connection.beforeConnect(event);
						break;
					case CommunicationsEvent.AFTER_CONNECT:
						connection.afterConnect(event);
						break;
					case CommunicationsEvent.BEFORE_DISCONNECT:
						connection.beforeDisconnect(event);
						break;
					case CommunicationsEvent.AFTER_DISCONNECT:
						connection.afterDisconnect(event);
						break;
					default:
						break;
					}
				}
				// Observers are notified even when ConnectionManager has no Connection for the
				// host, in which case they receive null as the connection.
				notifyObservers(event, connection);
			}
		}

	}

/**************************************************************************
 * METHOD addConnectionChangeListener()
 * #------------------------------#
 * Adds a change RSE with a client listener.
 * 
 * @param changeListener  -  Listener class to analyse changes.
 *            
 **************************************************************************
 */ 
	public static void addConnectionChangeListener(ISystemResourceChangeListener changeListener) {
		// The listener is registered on the system-wide registry, not per helper, so it sees
		// resource changes of every system type.
		if (sysRegistry != null) {
			sysRegistry.addSystemResourceChangeListener(changeListener);
		}
	}

/**************************************************************************
 * METHOD removeConnectionChangeListener()
 * #---------------------------------#
 * Removes a RSE with a client listener changes.
 * 
 * @param changeListener  -  Listener class to analyse changes.
 *            
 **************************************************************************
 */ 
	public static void removeConnectionChangeListener(ISystemResourceChangeListener changeListener) {
		if (sysRegistry != null) {
			sysRegistry.removeSystemResourceChangeListener(changeListener);
		}
	}

	/**
	 * True only when the registry reports every subsystem of the host as connected; a host with
	 * one disconnected subsystem counts as not connected.
	 */
	public boolean isConnected(IHost host) {
		boolean isConnected = false;
		if (sysRegistry != null) {
			isConnected = sysRegistry.areAllSubSystemsConnected(host);
		}
		return isConnected;
	}

	// Connection a target
	public synchronized void connect(final IHost host) {
		new BackgroundRunWithProgress("Connecting to " + host.getName() + "...", null, null, new String[0]) {

			@Override
			public void run(IProgressMonitor monitor) {
				// The task has no known length, so the progress bar is indeterminate.
				monitor.beginTask("Connecting to " + host.getName() + "...", IProgressMonitor.UNKNOWN);
				monitor.subTask("May last 30 seconds to 1 minute...");

				if (sysRegistry != null) {
					// Connector services are connected in turn, and those already connected are
					// skipped, so calling connect on a fully connected host does no work.
					final IConnectorService[] services = host.getConnectorServices();
					try {
						for (IConnectorService service : services) {
							if (!service.isConnected()) {
								// Credentials are obtained before connecting; connect gets its own
								// null monitor, so its progress does not show on the job's
								// monitor.
								service.acquireCredentials(false);
								service.connect(new NullProgressMonitor());
								if (service.isConnected()) {
									logger.debug("Connection established using connection {} and host name {}",
											host.getName(), host.getHostName());
								} else {
									// A service that still reports disconnected after connect
									// counts as a failure and sends control to the cleanup in the
									// catch block.
									throw new Exception("Connection failed - Unknow reason");
								}
							}
						}

					} catch (Exception e) {
						// Any failure forces a disconnect of every connector service of the host,
						// including those that did connect, so the host is not left partly
						// connected.
						disconnect(host, true);

						final String errorMessage = "Could not connect to target ";
						logger.error(errorMessage + "{}:\n{}", host.getHostName(), e.getMessage());

						// The dialog is shown only when the exception carries a message; an
						// exception without a message is only logged.
						if (e.getMessage() != null) {
							MessageBoxHelper.createMessageBoxFromNonUiThread("Could not connect to target", errorMessage + host.getHostName()
									+ "\n\n" + 
									"Please check your proxy settings and "
									+ "ensure that your credentials are correct.\n" + 
									"If you are unsure you can clear your credentials "
									+ "in the context menu of the connection.", SWT.ICON_ERROR);
						}
					}
				}
				// Reached after success and after failure alike, because the catch block does not
				// rethrow.
				monitor.done();
			}

		};

	}

/**************************************************************************
 * METHOD disconnectAll()
 * #-----------------#
 * Disconnect all the targets.
 *
 **************************************************************************
 */
	public static void disconnectAll() {

		if (sysRegistry != null){
			// Covers every host in the registry, not only those of this helper's system type,
			// because the method is static and has no system type.
			for(IHost host : sysRegistry.getHosts()) {
				disconnect(host);
			}
		}
	}

/**************************************************************************
 * METHOD disconnect()
 * #---------------#
 * Disconnect a given target.
 *
 * @param    -    host               : Host to disconnect  
 *                           
 **************************************************************************
 */
	public static void disconnect(IHost host) {

		disconnect(host, false);
	}
	
	/**
	 * Static and synchronized on the class, so disconnects from all helpers run one at a time but
	 * do not exclude the instance-synchronized methods such as connect.
	 */
	private synchronized static void disconnect(IHost host, boolean forced) {

		if (sysRegistry != null){
			final IConnectorService[] services = host.getConnectorServices();
			for(IConnectorService service : services) {
				if (forced || service.isConnected()) { // we force the disconnect even if the manager does not know about the connection
					try {
						service.disconnect(new NullProgressMonitor());
						if (!service.isConnected()) {
							logger.debug("Disconnected connection {}", host.getName());
							for (ISubSystem subSystem : service.getSubSystems()){
								// Subsystems are marked disconnected in the registry only after
								// the service confirms it is no longer connected.
								sysRegistry.connectedStatusChange(subSystem, false, true);
							}
						} else {
							logger.error("Could not disconnect the followig connection: " + host.getName());
						}
					} catch (Exception e) {
						// A failure is logged for that service alone, and the loop goes on to the
						// next service.
						logger.error("Could not disconnect host {}:\n{}", host.getHostName(), e.getMessage());
					}
				}
				
			}
			 
		}
	}

	// Clear connection credentials
	public void clearConnectionCredentials(IHost host) {
		if (sysRegistry != null){
			final IConnectorService[] services = host.getConnectorServices();
			for(IConnectorService service : services) {
				// Only services that carry an SSH Settings property set have their password
				// cleared; other services keep their credentials.
				if (service.getPropertySet("SSH Settings") != null) { //$NON-NLS-1$
					service.clearPassword(true, true);
				}
			}
		}
	}

/**************************************************************************
 * METHOD renameConnection()
 * #---------------------#
 * Rename a connection.
 *
 * @param host       -    Host of the connection to rename.
 * @param newName    -    New name of the connection.  
 **************************************************************************
 */ 
	public synchronized void renameConnection(IHost host, String newName) {
		if (sysRegistry != null){
			try {
				// A failed rename is only logged, so the caller gets no signal of it.
				sysRegistry.renameHost(host, newName);
			} catch (Exception e) {
				logger.error("Could not rename connection {}:\n{}", host.getName(), e.getMessage());
			}

		}
	}

/**************************************************************************
 * METHOD copyConnection()
 * #-------------------#
 * Copy a connection under a new name.
 *
 * @param host    - Host of the connection to copy.
 * @param newName - Name of the copy.
 *  
 **************************************************************************
 */ 
	public synchronized void copyConnection(IHost host, String newName) {
		if (sysRegistry != null){
			try {
				// The copy goes into the same profile as the source and is committed right after
				// copying; any failure is logged and no host is returned.
				IHost newHost = sysRegistry.copyHost(host, host.getSystemProfile(), newName,
						new NullProgressMonitor());
				newHost.commit();
			} catch (Exception e) {
				logger.error("Could not copy connection {}:\n{}", host.getName(), e.getMessage());
			}
		}

	}

	public boolean delete(String connectionName) {
		// An unknown or null name gives a null host, which the overload turns into false without
		// touching the registry.
		return delete(getHostFromConnectionName(connectionName));
	}

/**************************************************************************
 * METHOD delete()
 * #-----------#
 * Delete a connection.
 *
 * @param host - Host of the connection to delete.
 *  
 **************************************************************************
 */ 
	public synchronized boolean delete(IHost host) {
		if (host != null && sysRegistry != null) {
			logger.debug("Delete connection {}", host.getName());

			final String ipAddress = host.getHostName();

			// The selection is read before deletion, while the host's name can still be matched.
			boolean reselectHost = ConnectionSelectionManager.getInstance().isSelectedConnection(host.getName());

			sysRegistry.deleteHost(host);

			if (reselectHost) {
				// If the deleted host was selected, the selection moves to the first supported
				// connection; if none remain, the selection is left as it is.
				final Connection[] connections = ConnectionManager.getInstance().getSupportedConnections();
				if (connections.length > 0) {
					ConnectionSelectionManager.getInstance().setSelectedHost(connections[0].getHost());
				}
			}
			// Runs after the deletion, so the deleted host no longer counts when
			// removeNonProxyHost looks for other connections with the same address.
			removeNonProxyHost(ipAddress);
			return true;
		}
		return false;
	}
    
	// Uploads a file to target
	public boolean uploadFileToTarget(IHost host, String remotePath, String remoteFile, File localFile,
			IProgressMonitor monitor) {
		// A new SCP file service is built for each call rather than taken from the host's
		// subsystems; the upload is a text transfer with UTF-8 as both encodings.
		ScpFileSubSystemConfiguration config = new ScpFileSubSystemConfiguration();
		IFileService service = config.createFileService(host);
		try {
			service.upload(localFile, remotePath, remoteFile, false, "utf-8", "utf-8", monitor);
		}  catch (SystemMessageException e) {
			logger.error("Failed to upload file \n{}\n to {}\n{}", localFile.getAbsolutePath(), host.getName(), e.getMessage());
			return false;
		}
		return true;
	}
	public String executeShellCommand(IHost host, String command){
		// Uses an empty remote directory and the default timeout.
		return executeShellCommand(host, command, "");
	}

	public String executeShellCommand(IHost host, String command, String remoteDir, Integer... timeout) {
		synchronized (commandLock) {
			// The default of 25 applies when no timeout is given, and only the first vararg is
			// read, so executeShellCommand(h, c, d, 10, 99) uses 10.
			int timeoutUsed = 25;
			if (timeout != null && timeout.length > 0) {
				timeoutUsed = timeout[0];
			}
			// Null means the host is not fully connected or has no usable shell service, or the
			// writer returned no list; an empty string means the command produced no output lines.
			if (!isConnected(host)) {
				return null;
			}
			final ShellServiceSubSystem shellServiceSubSystem = getShellService(host);
			if (shellServiceSubSystem != null) {
				final IShellService shellService = shellServiceSubSystem.getShellService();
				if (shellService != null) {
					final TerminalShellWriter shellWriter = new TerminalShellWriter(shellService, remoteDir, host);
					final LinkedList<String> outputList = shellWriter.write(command, timeoutUsed);
					if (outputList != null) {
						if (!outputList.isEmpty()) {
							// Only the last output line is returned, so output lines a, b, c give
							// c.
							return outputList.get(outputList.size() - 1);
						} else {
							return "";
						}
					}
				}
			}
			return null;
		}
	}

	public ShellServiceSubSystem getShellService(IHost host) {
		if (sysRegistry != null) {
			final ISubSystem[] subSystems = sysRegistry.getSubSystems(host);
			for (int i = 0; i < subSystems.length; i++) {
				// The first subsystem of this class found on the host is returned.
				if (subSystems[i] instanceof ShellServiceSubSystem) {
					return (ShellServiceSubSystem) subSystems[i];
				}
			}
		}
		return null;
	}
	/**************************************************************************
	 * METHOD getSystemType()
	 * #------------------#
	 * Retrieve the system type instance.
	 * 
	 * @return  -  IRSESysemType instance.
	 *            
	 **************************************************************************
	 */ 
	public IRSESystemType getSystemType() {
		return (connectionType);
	}

/**************************************************************************
 * METHOD getSSHConfiguration()
 * #------------------------#
 * Get the sub-system SSH Configuration.
 * 
 * @return  -  Sub-system SSH Configuration instance.
 *            
 **************************************************************************
 */ 
	
	public ISubSystemConfiguration getSSHConfiguration() {
		ISubSystemConfiguration sshConfiguration = null;

		if (sysRegistry != null) {
			// Looked up by the subsystem configuration id ssh.files, whatever this helper's system
			// type is.
			sshConfiguration = sysRegistry.getSubSystemConfiguration("ssh.files");
		}
		return (sshConfiguration);
	}

	public IHost getHostFromConnectionName(String connectionName) {
		// Only hosts of this helper's system type are searched; the match is exact and
		// case-sensitive, and the first host with that name is returned.
		IHost[] rseConnections = getRSEConnections();
		if (connectionName != null) {
			for (IHost host : rseConnections) {
				if (connectionName.equals(host.getName())) {
					return host;
				}
			}
		}
		return null;
	}

/**************************************************************************
 * METHOD getInstance()
 * #----------------#
 * Return the RSEHelper instance for the given system type id.
 * 
 * @return  -  RSEHelper instance.
 *            
 **************************************************************************
 */ 
	public static RSEHelper getInstance(String systemTypeId) {
		// On the first call for an id a helper is created and stored, and later calls with the
		// same id return that same helper and listener.
		RSEHelper helper = instances.get(systemTypeId);
		if (helper == null) {
			helper = new RSEHelper(systemTypeId);
			instances.put(systemTypeId, helper);
		}
		return (helper);
	}

/**************************************************************************
 * METHOD getRSEConnections()
 * #----------------#
 * Get an array with all connections of the system type.
 * 
 * @return  -  Array with the connections, empty one if no connection found.
 *            
 **************************************************************************
 */ 
	
	public IHost[] getRSEConnections() {
		IHost[] result = null;

		// With no resolved system type or no registry, an empty array is returned instead of null.
		if ((connectionType != null) && (sysRegistry != null)) {
			result = sysRegistry.getHostsBySystemType(connectionType);
		} else {
			result = new IHost[0];
		}
		return (result);
	}

/**************************************************************************
 * METHOD getLastCreatedHost()
 * #----------------#
 * Get the last created connection.
 * 
 * @return  -  Last created host.
 *            
 **************************************************************************
 */ 
	public IHost getLastCreatedHost() {
		IHost host = null;
		IHost[] hosts = getRSEConnections();

		if (hosts.length > 0) {
			// The last element of the registry's array for this type is returned; with no hosts
			// the result is null.
			host = hosts[hosts.length - 1];
		}
		return (host);
	}

/**************************************************************************
 * METHOD isDuplicate()
 * #----------------#
 * Check if a connection with a given name already exists.
 *
 * @param    -   connectionName - Name of the connection to check.
 * @return   -   true if the connection already exists, false otherwise.
 *            
 **************************************************************************
 */ 
	public static boolean isDuplicate(String connectionName) {
		boolean result = false;

		if (sysRegistry != null) {
			// Names are checked only against the aliases of the default private profile, across
			// all system types, with an exact and case-sensitive comparison.
			ISystemProfile profile = sysRegistry.getSystemProfileManager().getDefaultPrivateSystemProfile();
			Vector<String> aliases = sysRegistry.getHostAliasNames(profile);

			for (String currentAlias : aliases) {
				if (currentAlias.equals(connectionName)) {
					logger.debug("Duplicate connection found: {}", connectionName);
					result = true;
					break;
				}
			}
		}
		return (result);
	}

	private void removeNonProxyHost(String hostname) {
		// before removing from the non proxy list we check if it's not used as another connection
		for (IHost host: getRSEConnections()) {
			// This check compares addresses exactly, while the later proxy-list lookup ignores
			// case.
			if (host.getHostName().equals(hostname)) {
				return;
			}
		}

		try {
			if (service != null) {
				// Null or empty host names leave the proxy list unchanged.
				if (hostname != null && hostname.length() != 0) {
					final String nonProxyHosts[] = service.getNonProxiedHosts();
					// Copied into a LinkedList because the list from Arrays.asList has a fixed
					// size and cannot remove entries.
					final List<String> nonProxyHostsList = new LinkedList<String>(Arrays.asList(nonProxyHosts));
					int index = indexOfNonProxyHost(nonProxyHostsList, hostname);
					if (index != -1) {
						logger.debug("Removing non proxy host : {}", hostname);
						nonProxyHostsList.remove(index);
						// The whole list is written back, and only when an entry was actually
						// removed.
						service.setNonProxiedHosts(nonProxyHostsList.toArray(new String[0]));
					}
				}
			}
		} catch (Exception e) {
			logger.error("Failed to remove non proxy host {}:\n{}", hostname, e.getMessage());
		}
	}

	/**
	 * Matches ignoring case and returns the index of the first entry equal to the matched string;
	 * for example, Target in the list a, target gives 1, and no match gives -1.
	 */
	protected int indexOfNonProxyHost(final List<String> nonProxyHostsList, String hostname) {
		for (String currentHostname : nonProxyHostsList){
			if (currentHostname.equalsIgnoreCase(hostname)) {
				return nonProxyHostsList.indexOf(currentHostname);
			}
		}
		return -1;
	}

	public void addNonProxyHost(String hostname) {
		try {
			if (service != null) {
				if (hostname != null && hostname.length() != 0) {
					final String nonProxyHosts[] = service.getNonProxiedHosts();
					final List<String> nonProxyHostsList = new LinkedList<String>(Arrays.asList(nonProxyHosts));
					// Adding is skipped when any case variant of the name is already listed, so
					// the list gets no duplicate entries.
					if (indexOfNonProxyHost(nonProxyHostsList, hostname) == -1) {
						logger.debug("Adding non proxy host : {}", hostname);
						nonProxyHostsList.add(hostname);
						service.setNonProxiedHosts(nonProxyHostsList.toArray(new String[0]));
					}
				}
			}
		} catch (Exception e) {
			logger.error("Failed to add non proxy host {}:\n{}", hostname, e.getMessage());
		}
	}

	/*******************************************************************************************
	 * Method createRSEConnection
	 * #-------------------------#
	 * Creates a RSE connection by its remote host and name.
	 * 
	 * @param remoteHost - host name or address of the target.
	 * @param connectionName - Name of the new connection.
	 * @return Connection.
	 *
	 ********************************************************************************************
	 */
	public synchronized IHost createRSEConnection(String remoteHost, String connectionName) {
		try {
			// Returns null with no message to the user when the type or registry is missing or the
			// name is already in use.
			if (connectionType != null && sysRegistry != null && !isDuplicate(connectionName)) {
				logger.debug("Create RSE SSH connection with : {},{}", remoteHost, connectionName);
				// Whitespace is trimmed from the address both for the host and for the non-proxy
				// entry added below, so both hold the same string.
				final IHost host = sysRegistry.createHost(connectionType, connectionName, remoteHost.trim(), ""); //$NON-NLS-1$
				host.setAliasName(connectionName);
				// New hosts get root as their default user id.
				host.setDefaultUserId("root");
				host.commit();
				sysRegistry.saveHost(host);
				// ConnectionManager is told directly about the new host through a made-up added
				// event whose resource is the host and whose resource type is 0.
				ConnectionManager.getInstance().systemModelResourceChanged(new ISystemModelChangeEvent() {
					@Override
					public int getEventType() {
						return ISystemModelChangeEvents.SYSTEM_RESOURCE_ADDED;
					}
					@Override
					public int getResourceType() {
						return 0;
					}
					@Override
					public Object getResource() {
						return host;
					}
					@Override
					public String getOldName() {
						return null;
					}});
				addNonProxyHost(remoteHost.trim());
				return host;
			}
		} catch (Exception e) {
			logger.error("Failed to create RSE SSH connection ({},{}):\n{}", remoteHost, connectionName, e.getMessage());
			// Any exception, including one from a null remoteHost, is logged and reported in an
			// error dialog attached to the active workbench window's shell, and the method then
			// returns null.
			MessageBoxHelper.createErrorMessageBox("Could not create the remote ssh connection", "An unknown error occurred while creating the remote ssh connection!",
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		}
		return null;
	}

	public void removeConnectionCommuncationListener(Connection connection) {
		final IConnectorService[] connectorServices = connection.getHost().getConnectorServices();
		for (IConnectorService connectorService : connectorServices) {
			// Removes this helper's listener from each connector service of the connection's host.
			connectorService.removeCommunicationsListener(communicationsListener);
		}

	}

	// Add a communication listener to the new connection
	public void addConnectionCommuncationListener(Connection connection) {
		final IConnectorService[] connectorServices = connection.getHost().getConnectorServices();
		for (IConnectorService connectorService : connectorServices) {
			// Each helper has its own listener instance, so the removal must go through the same
			// helper that added it.
			connectorService.addCommunicationsListener(communicationsListener);
		}
	}

	public void launchTerminal(IHost host) {
		if (host == null) {
			logger.error("RSEHelperSSH.launchTerminal recieve a null argument, aborted");
			return;
		}
		if (sysRegistry != null) {
			// Only the first terminal service subsystem of the host is used, and only when it is
			// an ITerminalServiceSubSystem.
			final ISubSystem[] subSystems = sysRegistry.getServiceSubSystems(host, ITerminalService.class);
			if (subSystems.length > 0 && subSystems[0] instanceof ITerminalServiceSubSystem) {
				final ITerminalServiceSubSystem terminalServiceSubSystem = (ITerminalServiceSubSystem) subSystems[0];

				if (terminalServiceSubSystem != null) {
					// If not connected, connect automatically
					if (!terminalServiceSubSystem.isConnected()) {
						// connect is called when the subsystem is not connected, and the tab below
						// opens only if the next check then reports it connected.
						connect(host);
					}
					if (terminalServiceSubSystem.isConnected()) {
						final TerminalsUI terminalsUI = TerminalsUI.getInstance();
						final TerminalViewer terminalViewer = terminalsUI.activateTerminalsView();
						// A new tab for the host is opened in the terminals view, and the terminal
						// element bound to that tab is added as a child of the subsystem.
						final CTabItem tab = terminalViewer.getTabFolder().createTabItem(terminalServiceSubSystem.getHost(), ""); //$NON-NLS-1$
						final TerminalElement terminalElement = TerminalServiceHelper.createTerminalElement(tab, terminalServiceSubSystem);
						terminalServiceSubSystem.addChild(terminalElement);
					}
				}
			}
		}
	}

	public static void registerConnectionStatusObserver(IConnectionStatusObserver observer) {
		// An observer that is already registered is not added again, so it is notified once per
		// event.
		if (!connectionStatusObservers.contains(observer)) {
			connectionStatusObservers.add(observer);
		}
	}

	public static void removeConnectionStatusObserver(IConnectionStatusObserver observer) {
		if (connectionStatusObservers.contains(observer)) {
			connectionStatusObservers.remove(observer);
		}
	}

	private void notifyObservers(CommunicationsEvent event, Connection connection) {
		// The loop runs over a snapshot of the copy-on-write list, so changes made during dispatch
		// only affect later events.
		for (IConnectionStatusObserver observer : connectionStatusObservers) {
			observer.notify(event, connection);
		}
	}

		/*******************************************************************************************
		 * Method changeIpAdress
		 * #-------------------------#
		 * update the IP adress of a host.
		 * 
		 * @param host - host to update.
		 * @param ipAddress - new IPAdress.
		 *
		 * 
		 ********************************************************************************************
		 */
	public void changeIpAdress(IHost host, String ipAddress) {
		// An unchanged address returns early, so neither the host nor the proxy list is touched.
		if (host.getHostName().equals(ipAddress)) {
			return;
		}
		if (sysRegistry != null) {
			final String oldIpAddress = host.getHostName();
			// Name, description and default user are passed in unchanged, so only the address of
			// the host changes.
			sysRegistry.updateHost(host, this.getSystemType(), host.getName(), ipAddress, host.getDescription(),
					host.getDefaultUserId(), 3);
			// The old address is removed from the non-proxy list only if no other host of this
			// type still uses it, and the new address is then added.
			removeNonProxyHost(oldIpAddress);
			addNonProxyHost(ipAddress);
		}
	}
}
