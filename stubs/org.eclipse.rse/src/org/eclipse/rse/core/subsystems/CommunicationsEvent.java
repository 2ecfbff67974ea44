// Part of the stand-in for the Eclipse Remote System Explorer API, which no registry serves, written from its callers.
package org.eclipse.rse.core.subsystems;

/** A connect or disconnect step of a connector service. */
public class CommunicationsEvent {

	public static final int BEFORE_CONNECT = 1;
	public static final int AFTER_CONNECT = 2;
	public static final int BEFORE_DISCONNECT = 3;
	public static final int AFTER_DISCONNECT = 4;

	private final IConnectorService system;
	private final int state;

	public CommunicationsEvent(IConnectorService system, int state) {
		this.system = system;
		this.state = state;
	}

	public IConnectorService getSystem() {
		return system;
	}

	public int getState() {
		return state;
	}
}
