// Part of the stand-in for the Eclipse Remote System Explorer API, which no registry serves, written from its callers.
package org.eclipse.rse.core.events;

/** Types 1, 2, 4 and 8 repeat the host model events (source = the IHost); CONNECTION_STATUS has
 *  the subsystem passed to ISystemRegistry.connectedStatusChange as source. */
public interface ISystemResourceChangeEvent {

	int CONNECTION_STATUS = 16;

	int getType();

	Object getSource();
}
