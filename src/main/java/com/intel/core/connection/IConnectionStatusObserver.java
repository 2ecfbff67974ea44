package com.intel.core.connection;

import org.eclipse.rse.core.subsystems.CommunicationsEvent;

/**
 * 
 *         <code>IConnectionStatusObserver</code>: The interface
 *         IConnectionStatusObserver offers a single notify method to be
 *         able to notify any implementing class on any kinds of
 *         connection status updates.
 */
public interface IConnectionStatusObserver {
  /**
   * Notify.
   * 
   * @param event
   *          the event
   * @param connection
   *          the connection
   */
  void notify(CommunicationsEvent event, Connection connection);
}
