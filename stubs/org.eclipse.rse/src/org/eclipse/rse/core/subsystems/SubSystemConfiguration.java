// Part of the stand-in for the Eclipse Remote System Explorer API, which no registry serves, written from its callers.
package org.eclipse.rse.core.subsystems;

public class SubSystemConfiguration implements ISubSystemConfiguration {

	private final String id;

	public SubSystemConfiguration(String id) {
		this.id = id;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		return id;
	}
}
