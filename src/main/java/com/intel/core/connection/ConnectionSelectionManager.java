/*
 * Keeps track of which connection is selected, stored per project as a connection name in
 * ProjectPreferences and turned back into a Connection through ConnectionManager. The current
 * project comes from ProjectSelectionManager. When the single instance is built, it registers with
 * ProjectSelectionManager and ConnectionManager, so project switches and connection renames reach
 * it. Setting a connection writes its name to the project's preferences and then notifies
 * listeners. A project switch notifies listeners only when the stored names differ, and reads of
 * the selection hold one shared static lock.
 */
package com.intel.core.connection;

import com.intel.core.project.IProjectSelectionChangedListener;
import com.intel.core.project.ProjectManager;
import com.intel.core.project.ProjectPreferences;
import com.intel.core.project.ProjectSelectionManager;
import com.intel.core.project.ProjectType;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.rse.core.model.IHost;

/**
 * A singleton to manage the connection selection state of the selected
 * project.
 */
public class ConnectionSelectionManager implements
    IProjectSelectionChangedListener, IConnectionManagerUpdateListener {

  private static Logger logger = LogManager.getLogger("com.intel.core");

  /**
   * Created lazily by getInstance; it stays null until the first call.
   */
  private static ConnectionSelectionManager instance = null;

  private Object listenersLock = new Object();
  /**
   * Held while the selection is read or checked. The nested calls below re-enter this same
   * monitor, which Java allows for the thread that already holds it.
   */
  private static Object selectedConnectionLock = new Object();

  /**
   * Guarded by listenersLock, both here and in notifyListeners.
   */
  private List<IConnectionSelectionChangedListener> listeners = 
      new ArrayList<IConnectionSelectionChangedListener>();

  /**
   * Runs once, when getInstance first builds the instance, so the manager is registered with each
   * source a single time.
   */
  private ConnectionSelectionManager() {
    ProjectSelectionManager.getInstance().addSelectionChangedListener(this);
    ConnectionManager.getInstance().addUpdateListener(this);
  }

  /**
   * A listener that throws is logged and skipped, so the remaining listeners are still notified.
   * A copy taken under the list lock is iterated, so listeners may be added or removed meanwhile.
   */
  private void notifyListeners(Connection connection) {
    List<IConnectionSelectionChangedListener> listenersCopy;
    synchronized (listenersLock) {
      listenersCopy = new ArrayList<IConnectionSelectionChangedListener>(listeners);
    }
    for (IConnectionSelectionChangedListener listener : listenersCopy) {
      try {
        listener.connectionSelected(connection);
      } catch (Exception exception) {
        logger.error("Error while notifying listener: " + listener
            + ". Message: " + exception.getMessage() + ".");
      }
    }
  }

  /**
   * The method is static synchronized, so concurrent first calls still build only one instance.
   */
  public synchronized static ConnectionSelectionManager getInstance() {
    if (ConnectionSelectionManager.instance == null) {
      ConnectionSelectionManager.instance = new ConnectionSelectionManager();
    }
    return ConnectionSelectionManager.instance;
  }

  public void addSelectionChangedListener(
      IConnectionSelectionChangedListener listener) {
    synchronized (listenersLock) {
      listeners.add(listener);
    }
  }

  public void removeSelectionChangedListener(
      IConnectionSelectionChangedListener listener) {
    synchronized (listenersLock) {
      listeners.remove(listener);
    }
  }

  /**
   * Returns true only if the connection equals the current project's selection and
   * ConnectionManager still supports it. A selection that matches but is no longer supported is
   * cleared: listeners receive null, and the method returns false.
   */
  public boolean isSelectedConnection(Connection connection) {
    if (connection == null) {
      return false;
    }
    synchronized (ConnectionSelectionManager.selectedConnectionLock) {
      Connection selectedConnection = getSelectedConnection();
      if (connection.equals(selectedConnection)) {
        if(ConnectionManager.getInstance().isSupportedConnection(connection)) {
          return true;
        } else {
          setSelectedConnection(null);
        }
      }
    }
    return false;
  }

  /**
   * A null host, or one ConnectionManager cannot resolve, ends up as a null connection and so
   * returns false.
   */
  public boolean isSelectedConnection(IHost host) {
    Connection connection = null;
    if (host != null) {
      connection = ConnectionManager.getInstance().getConnection(host);
    }
    return isSelectedConnection(connection);
  }
  
  /**
   * Compares names only and does not check support; with no selection this always returns false.
   */
  public boolean isSelectedConnection(String name) {
    synchronized (ConnectionSelectionManager.selectedConnectionLock) {
      Connection selectedConnection = getSelectedConnection();
      if ((selectedConnection != null)
          && (selectedConnection.getName().equals(name))) {
        return true;
      }
      return false;
    }
  }

  /**
   * Returns null for a null project or when no name is stored; otherwise returns whatever
   * ConnectionManager resolves for that name.
   */
  public Connection getSelectedConnection(IProject project) {
    if(project == null) {
      return null;
    }
    synchronized(ConnectionSelectionManager.selectedConnectionLock) {
      ProjectPreferences projectPreferences = new ProjectPreferences(project);
      String connectionName = projectPreferences.getSelectedConnection();
      if(connectionName == null) {
        return null;
      }
      return ConnectionManager.getInstance().getConnectionByName(connectionName);
    }
  }
  
  public Connection getSelectedConnection() {
    synchronized (ConnectionSelectionManager.selectedConnectionLock) {
      IProject project = 
          ProjectSelectionManager.getInstance().getSelectedProject();
      return getSelectedConnection(project);
    }
  }

  public IHost getSelectedHost() {
    Connection connection = getSelectedConnection();
    return connection != null ? connection.getHost() : null;
  }

  /**
   * Targets the currently selected project; if no project is selected, the overload below logs an
   * error and changes nothing.
   */
  public void setSelectedConnection(Connection connection) {
    IProject selected = 
        ProjectSelectionManager.getInstance().getSelectedProject();
    setSelectedConnection(connection, selected);
  }
  
  /**
   * A null connection clears the stored name and notifies listeners with null. A non-null
   * connection that the project does not support is dropped silently, with nothing stored and no
   * notification.
   */
  public void setSelectedConnection(Connection connection, IProject project) {
    if(project == null) {
      logger.error("Could not select connection {} for project. "
          + "The project cannot be null.",
          (connection == null) ? "null" : connection.getName());
      return;
    } else if(connection != null && 
        !ConnectionManager.getInstance().isSupportedConnection(
            connection, project)) {
      return;
    } else {
      new ProjectPreferences(project).setSelectedConnection
        ((connection == null) ? null : connection.getName());
      notifyListeners(connection);
    }
  }
  
  /**
   * A null host is rejected with a warning before ConnectionManager is asked to resolve it.
   */
  public void setSelectedHost(IHost host) {
    if (host == null) {
      logger.warn("Tentative to select a \"null\" host. Aborted.");
      return;
    }
    setSelectedConnection(ConnectionManager.getInstance().getConnection(host));
  }

  private String getSelectedConnectionNameForProject(IProject project) {
    return new ProjectPreferences(project).getSelectedConnection();
  }
  
  /**
   * Example: if both projects store "a", nothing is sent; if the old one stores "a" and the new
   * one stores nothing, listeners get null; if neither stores a name, nothing is sent.
   */
  @Override
  public void selectionChanged(IProject before, IProject current) {
    String nameOld = (before == null) ? null : 
        getSelectedConnectionNameForProject(before);
    String nameNew = (current == null) ? null : 
      getSelectedConnectionNameForProject(current);
    if((nameNew != null && nameNew.equals(nameOld)) ||
        (nameOld == null && nameNew == null)) {
      return;
    }
    Connection connection = (nameNew == null) ? null : 
        ConnectionManager.getInstance().getConnectionByName(nameNew);
    notifyListeners(connection);
  }
  /**
   * Adding or removing a connection leaves stored selections as they are.
   */
  public void connectionAdded(Connection connection) {}
  public void connectionRemoved(Connection connection) {}
  
  /**
   * A null oldName is ignored. Only projects whose stored name equals oldName get the new name
   * written, but the default project type of every supported project is told about the rename.
   */
  @Override
  public void connectionRenamed(Connection connection, String oldName) {
    if (oldName == null) {
      return;
    }
    for(IProject project : ConnectionManager.getInstance()
        .getSupportedProjects(connection)) {
      ProjectPreferences projectPreferences = 
          new ProjectPreferences(project);
      if (oldName.equals(projectPreferences.getSelectedConnection())) {
        projectPreferences.setSelectedConnection(connection.getName());
      }
      ProjectType type = ProjectManager.getInstance().
          getDefaultProjectTypeForProject(project);
      if(type == null) {
        logger.error("Failed to complete connection rename for connection {}:\n"
            + "Could not get default project type for project {}.",
            connection.getName(), project.getName());
        // A project without a default type is skipped; later projects are still updated.
        continue;
      } else {
        type.connectionRenamed(connection, oldName);
      }
    }
  }

  /**
   * Resource changes do not affect which connection is selected.
   */
  @Override
  public void connectionResourceChange(Connection connection) {
  }

}
