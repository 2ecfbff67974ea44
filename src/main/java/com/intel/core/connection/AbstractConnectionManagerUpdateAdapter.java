package com.intel.core.connection;

/**
 * An adapter that implements all functions of the IConnectionManagerUpdateListener.
 * This adapter is used as base class for the implementation of a IConnectionManagerUpdateListener,
 * in which only a few updates are needed.
 *
 */

public abstract class AbstractConnectionManagerUpdateAdapter implements IConnectionManagerUpdateListener{

	/**
	 * Empty bodies let a subclass override only the events it needs. ConnectionManager calls all
	 * four methods on every registered listener.
	 */
	@Override
	public void connectionAdded(Connection object) {
	}

	@Override
	public void connectionRemoved(Connection object) {
	}

	@Override
	public void connectionRenamed(Connection object, String oldName) {
	}

	@Override
	public void connectionResourceChange(Connection object) {
	}
}
