// Part of the stand-in for the Eclipse Remote System Explorer API, which no registry serves, written from its callers.
package org.eclipse.rse.core.events;

public interface ISystemModelChangeEvents {

	int SYSTEM_RESOURCE_ADDED = 1;
	int SYSTEM_RESOURCE_REMOVED = 2;
	int SYSTEM_RESOURCE_CHANGED = 4;
	int SYSTEM_RESOURCE_RENAMED = 8;
	int SYSTEM_RESOURCE_ALL_RELOADED = 128;

	/** Resource type of host events. */
	int SYSTEM_RESOURCETYPE_HOST = 2;
}
