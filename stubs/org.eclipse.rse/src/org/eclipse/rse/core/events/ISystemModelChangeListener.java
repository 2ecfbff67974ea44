// Part of the stand-in for the Eclipse Remote System Explorer API, which no registry serves, written from its callers.
package org.eclipse.rse.core.events;

public interface ISystemModelChangeListener {

	void systemModelResourceChanged(ISystemModelChangeEvent event);
}
