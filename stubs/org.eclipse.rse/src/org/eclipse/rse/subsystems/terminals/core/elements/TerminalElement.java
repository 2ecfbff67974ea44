// Part of the stand-in for the Eclipse Remote System Explorer API, which no registry serves, written from its callers.
package org.eclipse.rse.subsystems.terminals.core.elements;

import org.eclipse.rse.subsystems.terminals.core.ITerminalServiceSubSystem;

import com.jcraft.jsch.Channel;

/** An open terminal: the shell channel shown in one tab of the Terminals view. */
public class TerminalElement {

	private final String name;
	private final ITerminalServiceSubSystem subSystem;
	private final Channel channel;

	public TerminalElement(String name, ITerminalServiceSubSystem subSystem, Channel channel) {
		this.name = name;
		this.subSystem = subSystem;
		this.channel = channel;
	}

	public String getName() {
		return name;
	}

	public ITerminalServiceSubSystem getSubSystem() {
		return subSystem;
	}

	public Channel getChannel() {
		return channel;
	}

	public boolean isConnected() {
		return channel.isConnected() && !channel.isClosed();
	}

	/** Closes the shell channel and leaves the subsystem's children. */
	public void close() {
		channel.disconnect();
		subSystem.removeChild(this);
	}

	@Override
	public String toString() {
		return name;
	}
}
