// Part of the stand-in for the Eclipse Remote System Explorer API, which no registry serves, written from its callers.
package org.eclipse.rse.core.events;

/** A change of the host model; the types are those of {@link ISystemModelChangeEvents}. */
public interface ISystemModelChangeEvent {

	int getEventType();

	int getResourceType();

	/** The changed resource: the IHost for host events. */
	Object getResource();

	/** The previous name for a rename event, otherwise null. */
	String getOldName();
}
