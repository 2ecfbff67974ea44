/*
 * Receives the newly selected connection, or null when the selection has been cleared.
 */
package com.intel.core.connection;

public interface IConnectionSelectionChangedListener {
  
  void connectionSelected(Connection connection);

}
