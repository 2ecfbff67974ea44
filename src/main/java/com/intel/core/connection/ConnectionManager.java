package com.intel.core.connection;

import com.intel.commons.ExtensionRegistry;
import com.intel.core.ISupportTarget;
import com.intel.core.connection.rse.model.ConnectionAdapterFactory;
import com.intel.core.connection.rse.model.ConnectionResource;
import com.intel.core.project.ProjectManager;
import com.intel.core.project.ProjectSelectionManager;
import com.intel.core.project.ProjectType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.rse.core.RSECorePlugin;
import org.eclipse.rse.core.events.ISystemModelChangeEvent;
import org.eclipse.rse.core.events.ISystemModelChangeEvents;
import org.eclipse.rse.core.events.ISystemModelChangeListener;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.core.model.IPropertySet;
import org.eclipse.rse.core.model.ISystemRegistry;
import org.eclipse.rse.core.subsystems.ISubSystemConfiguration;
import org.eclipse.rse.ui.wizards.newconnection.ISystemNewConnectionWizardPage;

/**
 * The connection manager provide access and manage all available
 * connections, which are successfully created by a connection type
 * factory.
 *
 */

public class ConnectionManager implements ISystemModelChangeListener {

	/**
	 * Logger.
	 */
	Logger logger = LogManager.getLogger("com.intel.core");
	
	/**
	 * Extensions of this point that do not implement IConnectionTypeFactory are skipped by the
	 * constructor.
	 */
	public static final String CONNECTION_FACTORY_EXTENSION_ID = "com.intel.core.connectionTypeFactory";
	
	/**
	 * Instance of this class as singelton.
	 */
	private static ConnectionManager instance = null;
	
	/**
	 * List of all available connections.
	 */
	private final Map<IHost, Connection> connections = new HashMap<IHost, Connection>();
	
	/**
	 * The list of all available connection type factories, which is used
	 * to create the different kind of connections. Therefore each connection 
	 * type has it own factory.
	 */
	private final Map<String, IConnectionTypeFactory> connectionTypeFactories = new HashMap<String, IConnectionTypeFactory>();
	
	/**
	 * The list of registered connection manager listener, copy-on-write so that listeners may be
	 * added or removed while model events are dispatched on another thread.
	 */
	private final List<IConnectionManagerUpdateListener> listeners = new CopyOnWriteArrayList<IConnectionManagerUpdateListener>();
	
	/**
	 * Initializes and loads all connection type factories also
	 * it adds a listener for the connection creation using RSE.
	 */
	private ConnectionManager() {
            
        // Registers the adapter factory for ConnectionResource with the platform adapter manager,
        // so adapter lookups on resources go through it.
        IAdapterManager manager = Platform.getAdapterManager();
        ConnectionAdapterFactory factory = new ConnectionAdapterFactory();
        manager.registerAdapters(factory, ConnectionResource.class);
	    
	    Set<Object> classObjects = ExtensionRegistry.getExtensionsOf(CONNECTION_FACTORY_EXTENSION_ID);

		Iterator<Object> classObjectIter = classObjects.iterator();
		while (classObjectIter.hasNext()) {
			Object classObject = classObjectIter.next();
			if (classObject instanceof IConnectionTypeFactory) {
				IConnectionTypeFactory connectionFactory = (IConnectionTypeFactory) classObject;
				// Factories are keyed by getId(), so a later factory with the same id replaces the
				// earlier one.
				connectionTypeFactories.put(connectionFactory.getId(), connectionFactory);
			} 
		}
		
		// listen to the RSE host changes.
		ISystemRegistry systemRegistry = RSECorePlugin.getTheSystemRegistry();
		// The listener is registered before the scan below. A host reported both by an event and
		// by the scan is added once, because rseConnectionAdded skips hosts already in the map.
		systemRegistry.addSystemModelChangeListener(this);
		
		// at first check all currently available connection objects.
		IHost[] hosts = systemRegistry.getHosts();
		for (IHost host : hosts) {
		    // The listener list is still empty during construction, so no connectionAdded
		    // notifications go out for these initial hosts.
		    rseConnectionAdded(host);
        }
	}
	
	/**
	 * Returns the connection resource for this host.
	 * 
	 * @param host the host for which the connection resource should get.
	 * @return the connection resource of the associated connection or null if not available.
	 */
	public ConnectionResource getConnectionResource(IHost host) {
	    Connection connection = getConnection(host);
	    
	    // Gives null for a host that has no connection.
	    return (connection == null) ? null : connection.getConnectionResource();
	}

	/**
     * Adds an update listener to inform the listener about nearly all changes.
     * 
     * @param listener which should be registered on this object.
     */
    public void addUpdateListener(IConnectionManagerUpdateListener listener) {
        // don't allow invalid objects.
        if (listener == null) {
            logger.error("Could not register listener, object is null!");
            return;
        }

        // it might be not allowed to register the same object twice on the information service.
        if(listeners.contains(listener)) {
        	logger.warn("Could not register listener, already registerd!");
        	return;
        }
        
        listeners.add(listener);
    }

    /**
     * Removes an listener from this object which was registered before to this object.
     * 
     * @param listener which should be unregistered on this object.
     */
    public void removeUpdateListener(IConnectionManagerUpdateListener listener) {
    	
        // don't allow invalid objects.
        if (listener == null) {
            logger.error("Could not unregister listener, object is null!");
            return;
        }

        // it might be not allowed to unregister listener not part of the listener list.
        if(!listeners.contains(listener)) {
        	logger.warn("Could not unregister listener, is not registerd!");
        	return;
        }

        listeners.remove(listener);
    }

    /**
     * Check whether the selected connection on the selected
     *  project is supported or not.
     *
     * @param connection connection that should be checked. 
     * @return			 true if connection is supported for selected project.
     */
    public boolean isSupportedConnection(Connection connection) {
        if (connection == null) {
            logger.error("Connection cannot be null");
            return false;
        }
        
        IProject selectedProject = ProjectSelectionManager.getInstance().getSelectedProject();
        // With no selected project, every non-null connection counts as supported.
        if (selectedProject == null) {
        	return true;
        }
    
        return isSupportedConnection(connection, selectedProject);
    }

    /**
     * Checks whether the specified connection is supported by the
     * specified project.
     * 
     * @param connection is the connection, which should be checked.
     * @param project is the project, which is checked.
     * @return true if supported otherwise false.
     */
    public boolean isSupportedConnection(Connection connection, IProject project) {
        if (connection == null) {
            logger.error("Connection cannot be null");
            return false;
        }
        
        if (project == null) {
        	logger.error("Project cannot be null");
        	return false;
        }
        
        ProjectType type = ProjectManager.getInstance().getDefaultProjectTypeForProject(project);
        // A project without a default type supports no connection.
        if (type != null && type.supports(connection)) {
            return true;
        }
        return false;
    }

    /**
     * Check whether the selected connection on the selected
     *  project is supported or not.
     *
     * @param host is the remote host, which should be checked.
     * @return true if the host of a connection is supported on the selected project.
     */
    public boolean isSupportedConnection(IHost host) {
        if (host == null) {
            logger.error("Host cannot be null");
            return false;
        }
        
        // A host without a connection yields null here, which the called overload logs and answers
        // with false.
        return isSupportedConnection(connections.get(host));
    }

    /**
     * Returns all supported connections for the specified object.
     * 
     * @param requesting is the object for which the connections should be returned.
     * @return all supported connections for the specified object.
     */
    public Connection[] getSupportedConnections(ISupportTarget requesting) {
    	// A HashSet is used, so the order of the returned array is not fixed. A null target gives
    	// an empty array.
    	Set<Connection> supportedConnections = new HashSet<Connection>();
    	
    	if( requesting != null) {
    		for(Connection connection : connections.values()) {
    			if( requesting.supports(connection) ) {
    				supportedConnections.add(connection);
    			}
    		}
    	}
    	
    	return supportedConnections.toArray(new Connection[0]);
	}

    /**
     * Returns all supported connections for the specified project type.
     * 
     * @param project for which the connections should be returned.
     * @return all supported connections for the specified project type.
     */
    public Connection[] getSupportedConnections(IProject project) {
    	// The ProjectType is passed as an ISupportTarget. A null type gives an empty array.
    	ProjectType type = ProjectManager.getInstance().getDefaultProjectTypeForProject(project);
    	return getSupportedConnections(type);
	}
    
    /**
     * Returns all supported connections for the selected project.
     * 
     * @return all supported connections for the selected project.
     */
    public Connection[] getSupportedConnections() {
    	return getSupportedConnections(ProjectSelectionManager.getInstance().getSelectedProject());
	}

    /**
     * Returns the supported projects for an specified connection.
     * 
     * @param connection  to be used for the project.
     * @return			   all projects supported by selected connection.
     */
    public IProject[] getSupportedProjects(Connection connection) {
    	List<IProject> supported = new ArrayList<IProject>();
    	
    	IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
    	for(IProject project : workspaceRoot.getProjects()) {
            // The project with this name is skipped by name and is never offered as supported.
            if (project.getName().equals("RemoteSystemsTempFiles")) {
                continue;
            }
    		ProjectType type = ProjectManager.getInstance().getDefaultProjectTypeForProject(project);
    		if(type != null && type.supports(connection) ) {
    			supported.add(project);
    		}
    	}
    	return supported.toArray(new IProject[0]);
    }
    
    
	/**
	 * @return instance of this class as singelton.
	 */
	public synchronized static ConnectionManager getInstance() {
		// Synchronized, so concurrent first calls create only one instance. The whole constructor,
		// including the host scan, runs under the class lock.
		if(instance == null) {
			instance = new ConnectionManager();
		}

		return instance;
	}
    
	/**
	 * @return list of all available connections.
	 */
	public Collection<Connection> getConnections() {
		// Returns the live values view of the map, not a copy. It changes as hosts are added or
		// removed, and changing the map while iterating the view throws
		// ConcurrentModificationException.
		return connections.values();
	}

	/**
	 * @return the list of all available connection type factories used to create connections.
	 */
	public Collection<IConnectionTypeFactory> getConnectionTypeFactories() {
		// This is also a live view of the factory map.
		return connectionTypeFactories.values();
	}

	/**
	 * Returns all available system type Ids, the system type Ids are the types for which
	 * a factory for the creation of remote connections are registered.
	 * 
	 * @return list of all available system type Ids for which a connection factory is available.
	 */
	public Set<String> getSystemTypeIds() {
	    Set<String> available = new HashSet<String>();
	    
        for (IConnectionTypeFactory factory : connectionTypeFactories.values()) {
            String systemTypeId = factory.getSystemTypeId();
            // A factory without a system type is logged and left out of the result.
            if (systemTypeId == null) {
				logger.error("Factory registered for no systemtype! ID:" + factory.getId() + ".");
            	continue;
            }
            available.add(systemTypeId);
        }
        
	    return available;
	}

	/**
	 * This method gives the wizard for the new connection creation. 
	 * 
	 * @param systemTypeId  is the system type ID of te connection.
	 * @param wizard to be used as parent.
	 * @param factory is the subsystem configuration used by RSE.
	 * @return			  array of wizard pages for the creation of a new connection.
	 */
	public ISystemNewConnectionWizardPage[] getNewConnectionWizardPages(String systemTypeId, IWizard wizard, ISubSystemConfiguration factory) {
		if (systemTypeId == null || wizard == null || factory == null) {
			logger.error("Could not get new connection wizard pages. Values{}.", systemTypeId, wizard, factory);
			return new ISystemNewConnectionWizardPage[0];
		}
		
	    // The first factory with a matching system type wins. If several share a type, which one
	    // is used depends on HashMap iteration order.
	    for (IConnectionTypeFactory connectionTypefactory : connectionTypeFactories.values()) {
	    	if (systemTypeId.equals(connectionTypefactory.getSystemTypeId())) {
	    		ISystemNewConnectionWizardPage[] pages = connectionTypefactory.getNewConnectionWizardPages(wizard, factory);
		        // A null result from the factory is turned into an empty array, so callers never
		        // receive null.
		        if( pages == null ) {
		            pages = new ISystemNewConnectionWizardPage[0];
		        }
	    		
	    		return pages;
	    	}
	    }

	    logger.error("Could not get new connection wizard pages for type ID: " + systemTypeId);
        return new ISystemNewConnectionWizardPage[0];

	}

	/**
	 * @param host of the connection.
	 * @return the connection object belonging to the host or null.
	 */
	public Connection getConnection(IHost host) {
		return connections.get(host);
	}

	/**
	 * Returns the first found connection object for the given name.
	 * 
	 * @param name of the connection that should be get.
	 * @return the connection object identified by its name.
	 */
	public Connection getConnectionByName(String name) {
		// Returns the first match in HashMap order. A null name matches nothing, so a warning is
		// logged and null is returned.
		for(Connection connection : connections.values()) {
			if( connection.getName().equals(name)) {
				return connection;
			}
		}
		logger.warn("Could not find a connection with the name: "+name+".");
		return null;
	}
	
	/**
	 * @param type list of connection should be supported by the default connection.
	 * @return the default connection for the selected project type.
	 */
    public Connection getDefaultConnection(ISupportTarget type) {
        // Among several default connections, the one returned depends on HashSet order. With no
        // default connection the result is null.
        for (Connection connection : getSupportedConnections(type)) {
            if (connection.isDefault()) {
                return connection;
            }
        }

        return null;
    }
    
    /**
	 * This method is called by the resource change listener, that informs
	 * the connection manager about changes of the connection within the remote
	 * system explorer model.
	 * 
	 * @param host the host object which should be checked.
	 */
	private void rseConnectionAdded(IHost host) {
		// A resource is built here only to read the host's properties. Hosts with no property set
		// are ignored.
		ConnectionResource resource = new ConnectionResource(host);
		IPropertySet properties = resource.getProperties();
		
		// Adding an already-known host is a no-op, so repeated add events and rescans leave the
		// map unchanged.
		if(properties == null || connections.containsKey(host)) {
			return;
		}

		// This property names the factory that creates the connection. An unknown id is logged and
		// the host is skipped.
		String factoryId = properties.getPropertyValue("com.intel.core.connection.factory.id");
	
		if( !connectionTypeFactories.containsKey(factoryId) ) {
			logger.error("Could not find connection factory with id: {}.", factoryId);
			return;
		}

		IConnectionTypeFactory factory = connectionTypeFactories.get(factoryId);
		
		Connection connection = factory.createConnection(host);
		if(connection == null) {
			return;
		}
		
		// The connection is registered for RSE communications events so that its state field is
		// kept current. It is unregistered again on removal.
		connection.getHelper().addConnectionCommuncationListener(connection);
		connections.put(host, connection);
		
		logger.info("Connection:{} added. ", connection.getName());
		// notify listener about the connection update.
        for (IConnectionManagerUpdateListener listener : listeners) {
            // Each listener is isolated: an exception is logged, and the remaining listeners are
            // still notified.
            try {
                listener.connectionAdded(connection);
            } catch (Exception exception) {
				logger.error("Error while notifing listener connection added function. Message: " + exception.getMessage());
            }
        }
	    
		// Every add is followed by a resource-change notification, so listeners receive both
		// events.
		rseResourceChanged(connection);
	}

	
	/**
     * This method is called by the resource change listener, that informs
     * the connection manager about changes of the connection within the remote
     * system explorer model.
     * 
     * @param host the host object which should be checked.
     */
	private void rseConnectionRemoved(IHost host) {
		// Removing an unknown host returns null and does nothing.
		Connection connection = connections.remove(host);
		if(connection == null ) {
			return;
		}
		
		connection.getHelper().removeConnectionCommuncationListener(connection);
		
		logger.info("Connection:{} removed. ", connection.getName());
		// notify listener about the update.
        for (IConnectionManagerUpdateListener listener : listeners) {
            try {
            	listener.connectionRemoved(connection);
            } catch (Exception exception) {
				logger.error("Error while notifing listener connection remove function. Message: " + exception.getMessage());
            }
        }
	    // The removed connection is still passed to the resource-change listeners after it has
	    // left the map.
	    rseResourceChanged(connection);
	}

	/**
     * This method is called by the resource change listener, that informs
     * the connection manager about changes of the connection within the remote
     * system explorer model.
     * 
     * @param connection the connection which was renamed.
     * @param oldName the old name of the connection. 
     */
	private void rseConnectionRenamed(Connection connection, String oldName) {
		logger.info("Connection:{} renamed. ", connection.getName());
		// notify listener about the update.
        for (IConnectionManagerUpdateListener listener : listeners) {
            try {
            	listener.connectionRenamed(connection, oldName);
            } catch (Exception exception) {
				logger.error("Error while notifing listener connection remove function. Message: " + exception.getMessage());
            }
        }
		rseResourceChanged(connection);
	}

	
	/**
     * This method is called by the resource change listener, that informs
     * the connection manager about changes of the connection within the remote
     * system explorer model.
     * 
     * @param connection the connection whose resource changed.
     */
	private void rseResourceChanged(Connection connection) {
		logger.info("Connection resource changed: "+connection.getName()+".");

		// notify listener about the update.
        for (IConnectionManagerUpdateListener listener : listeners) {
            try {
            	listener.connectionResourceChange(connection);
            } catch (Exception exception) {
				logger.error("Error while notifing listener connection remove function. Message: " + exception.getMessage());
            }
        }
	}
    	
	/**
	 * This function forwards the remote system model changes events to the
	 * connection manager. The connection manager checks the change of host
	 * objects and notify the manager listeners about changes of the connection.
	 * 
	 * @param event is the remote system model change event.
	 */
	public void systemModelResourceChanged(ISystemModelChangeEvent event) {
	    
	    // Only IHost resources are mapped. For any other resource the host stays null, and every
	    // case except a model reload does nothing.
	    Object resource = event.getResource();
	    IHost host = null;
	    if (resource instanceof IHost) {
	        host = (IHost) resource;
	    }
	    
	    Connection connection = null;
	    if (host != null) {
	        connection = connections.get(host);
	    }
	    
	    switch (event.getEventType()) {
		case ISystemModelChangeEvents.SYSTEM_RESOURCE_ADDED:
	        if (host != null) {
		        rseConnectionAdded(host);
	        }
	        break;
		case ISystemModelChangeEvents.SYSTEM_RESOURCE_REMOVED:
	        if (connection != null) {
		        rseConnectionRemoved(host);
	        }
	        break;
		case ISystemModelChangeEvents.SYSTEM_RESOURCE_CHANGED:
	        if (connection != null) {
		        rseResourceChanged(connection);
	        }
	        break;
		case ISystemModelChangeEvents.SYSTEM_RESOURCE_RENAMED:
	        if (connection != null) { 
                String oldName = event.getOldName();
                // A missing old name is passed as an empty string, so listeners never receive
                // null.
                rseConnectionRenamed(connection, oldName == null ? "" : oldName);
	        }
	        break;
		case ISystemModelChangeEvents.SYSTEM_RESOURCE_ALL_RELOADED:
			// On a model reload the listener is registered again and all hosts are rescanned.
			// Known hosts only get a resource-change notification, while new hosts get added plus
			// two resource changes. Connections whose host has disappeared stay in the map.
			ISystemRegistry systemRegistry = RSECorePlugin.getTheSystemRegistry();
	        systemRegistry.addSystemModelChangeListener(this);
	        
	        for (IHost current : systemRegistry.getHosts()) {
	            rseConnectionAdded(current);
	            connection = getConnection(current);
	            if (connection != null) {
	                rseResourceChanged(connection);
	            }
	        }
	        break;
	    // Other event types are ignored.
	    default:
	    }
		
	}

}
