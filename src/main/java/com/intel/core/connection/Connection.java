package com.intel.core.connection;

import com.intel.commons.LockObjectJobRule;
import com.intel.core.connection.rse.model.ConnectionResource;
import com.intel.core.project.ProjectManager;
import com.intel.core.project.ProjectType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.core.subsystems.CommunicationsEvent;

/**
 * Abstract connection base class, it use the Remote System Explorer
 * API / data model to connect to a host. This class extends the basic
 * RSE model by some additional data and function, which are needed for this
 * plugin.
 *
 */
public abstract class Connection {
	
	/**
	 * State of the last communications event; AFTER_DISCONNECT until the first event arrives.
	 */
	int connectionState = CommunicationsEvent.AFTER_DISCONNECT;

	/**
	 * Logger.
	 */
	protected Logger logger = LogManager.getLogger("com.intel.core");

	/**
	 * Defines the RSE host object which copies all data to this object
	 * in order to provide this data in the way how the UI expects it.
	 */
	protected final IHost host;
	
	protected final ConnectionResource resource;
	/**
	 * Both the connect and disconnect jobs of this connection are scheduled under this one rule
	 * object.
	 */
	private final LockObjectJobRule connectionRule;

	/**
	 * Creates the connection object with its connecton properties.
	 * 
	 * @param host
	 *            to be connected.
	 */
	public Connection(final IHost host) {
		this.host = host;
		connectionRule = new LockObjectJobRule(host);
		resource = new ConnectionResource(host);

		// This check runs after the rule and resource were built, so their constructors also
		// receive the null host before the exception is thrown.
		if (host == null) {
			throw new NullPointerException("It is not allowed to "
			        + "create a connection without a host");
		}
	}
	
	/**
	 * All four RSE callbacks only store the event state. isConnected treats AFTER_CONNECT alone as
	 * connected, and the field holds AFTER_DISCONNECT until the first event arrives.
	 */
	public void afterConnect(CommunicationsEvent e) {
	    connectionState = e.getState();
	}
	
	public void afterDisconnect(CommunicationsEvent e) {
	    connectionState = e.getState();
	}
	
	public void beforeConnect(CommunicationsEvent e) {
	    connectionState = e.getState();
	}
	
	public void beforeDisconnect(CommunicationsEvent e) {
	    connectionState = e.getState();
	}
	
	public int getConnectionState() {
	    return connectionState;
	}
	
	/**
	 * @return this method return the system type ID of this connection.
	 */
	public abstract String getSystemTypeId();

	/**
	 * @return name of this connection.
	 */
	public String getName() {
		return host.getName();
	}
        
	/**
	 * @return true if this connection is the default connection, otherwise
	 *         false. In addition the default connection is also the default
	 *         for all connection to one type, like local, linux and so on.
	 */
	public boolean isDefault() {
		// The base class is never default. ConnectionManager.getDefaultConnection only finds
		// connections whose subclass overrides this.
		return false;
	}

	/**
	 * @return gives access to the RSE helper, which is used to access 
	 * RSE functionality without very complex method calls. 
	 */
	public RSEHelper getHelper() {
	    return RSEHelper.getInstance(getSystemTypeId());
	}
	
	/**
	 * Connects to the host associated with this connection.
	 */
	public synchronized void connect() {
		// The guard reads the last reported event state. It does not see whether a connect job is
		// still queued.
		if(isConnected()) {
			logger.warn("Could not connect connection. Connection is already connected!");
			return;
		}
		
		Job job = new Job("Connect to target " + getName()) {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// There are two work units: one before the cancel check and one after the helper
				// call.
				monitor.beginTask("Connecting to target...", 2);
				try {
					monitor.worked(1);
					
					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}
					getHelper().connect(host);
					monitor.worked(1);
					
					return Status.OK_STATUS;
				} finally {
					monitor.done();
				}
			}
		};
		
		job.setRule(connectionRule);
		job.schedule();
		
		try {
			// Unlike disconnect, connect blocks the caller until the job has finished.
			job.join();
		} catch (InterruptedException e) {
			// On interrupt the job keeps running, and the method returns without knowing the
			// outcome; the interrupt is kept for the caller.
			Thread.currentThread().interrupt();
			logger.error("Failed to wait until host {} has been connection: {}", host.getHostName(), e.getMessage());
		}
	}

	/**
	 * Disconnects to host from the target of this connection object.
	 */
	public synchronized void disconnect() {
		if(!isConnected()) {
			logger.warn("Could not disconnect connection. Connection is not connected!");
			return;
		}
		
		Job job = new Job("Disconnect target " + getName()) {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Disconnecting target...", 2);
				try {
					monitor.worked(1);
					
					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}
					RSEHelper.disconnect(host);
					monitor.worked(1);
					
					return Status.OK_STATUS;
				} finally {
					monitor.done();
				}
			}
			
		};
		
		job.setRule(connectionRule);
		// There is no join, so the caller returns while the disconnect may still be pending.
		job.schedule();
	}

	/**
	 * @return true if connected (AFTER_CONNECT), otherwise false.
     */
	public boolean isConnected() {
		if(connectionState == CommunicationsEvent.AFTER_CONNECT) {
			return true;
		}
		return false;
	}

	/**
	 * Copy this connection to another connection with another name.
	 * 
	 * @param name of the copy of this connection.
	 */
	public void copy(String name) {
		// A null or empty name logs an error and copies nothing.
		if(name == null || name.isEmpty()) {
			logger.error("Could not copy connection, no name is defined.");
			return;
		}

		getHelper().copyConnection(host, name);
	}

	/**
	 * Renames this connection
	 * 
	 * @param name new name of this connection.
	 */
	public void rename(String name) {
		if( isConnected()) {
			// disconnect only schedules its job, so the rename below can start before the host is
			// actually disconnected.
			disconnect();
		}
		getHelper().renameConnection(host, name);
	}

	/**
	 * Deletes this connection.
	 */
	public void delete() {
		if( isConnected()) {
			// As in rename, the delete below can start while the disconnect job is still pending.
			disconnect();
		}

		getHelper().delete(host);
	}
	
	/**
	 * Check whether this connection supports a certain project type.
	 * 
	 * @param type is the project type be checked on support.
	 * @return true if this project type is supported by this connection type. Otherwise false.
	 */
	public boolean supports(ProjectType type) {
		if(type == null) {
			logger.error("No valid project type provided.");
			return false;
		}
		return type.supports(this);
	}
	
	/**
	 * Determines wherther the provided project is supported by this connection
	 * or not.
	 * 
	 * @param project which should be checked whether it is supported or not.
	 * @return true if it is support otherwise false.
	 */
	public boolean supports(IProject project) {
		if(project == null) {
			logger.error("Project cannot be null.");
			return false;
		}
		
		// A project with no default type gives null here, and supports(ProjectType) answers null
		// with false.
		ProjectType type = ProjectManager.getInstance().getDefaultProjectTypeForProject(project);
		return supports(type);
	}
	
	/**
	 * @return host object of this connection.
	 */
	public IHost getHost() {
		return host;
	}
	
	/**
	 * Gives access to the connection resource object of this connection.
	 * @return  the connection resource object.
	 */
	public ConnectionResource getConnectionResource() {
	    return resource;
	}
	

	/**
	 * @return returns if connected to a string the connection that is
	 * currently active otherwise if disconnected it returns another string.
	 */
	public String getToolTipText() {
		if(isConnected()) {
			return "Connected";
		}
		return "Disconnected";
	}
}
