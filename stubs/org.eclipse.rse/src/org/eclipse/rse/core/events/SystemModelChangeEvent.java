// Part of the stand-in for the Eclipse Remote System Explorer API, which no registry serves, written from its callers.
package org.eclipse.rse.core.events;

public class SystemModelChangeEvent implements ISystemModelChangeEvent {

	private final int eventType;
	private final int resourceType;
	private final Object resource;
	private final String oldName;

	public SystemModelChangeEvent(int eventType, int resourceType, Object resource, String oldName) {
		this.eventType = eventType;
		this.resourceType = resourceType;
		this.resource = resource;
		this.oldName = oldName;
	}

	@Override
	public int getEventType() {
		return eventType;
	}

	@Override
	public int getResourceType() {
		return resourceType;
	}

	@Override
	public Object getResource() {
		return resource;
	}

	@Override
	public String getOldName() {
		return oldName;
	}
}
