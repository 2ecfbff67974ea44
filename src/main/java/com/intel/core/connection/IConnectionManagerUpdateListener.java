/*
 * Callbacks fired when connections are added, removed or renamed, or when their resources change.
 */
package com.intel.core.connection;

public interface IConnectionManagerUpdateListener {

  void connectionAdded(Connection connection);
  
  void connectionRemoved(Connection connection);
  
  void connectionRenamed(Connection connection, String oldName);
  
  void connectionResourceChange(Connection connection);
 
}
