// Part of the stand-in for the Eclipse Remote System Explorer API, which no registry serves, written from its callers.
package org.eclipse.rse.subsystems.terminals.core;

import org.eclipse.rse.core.subsystems.ISubSystem;
import org.eclipse.rse.subsystems.terminals.core.elements.TerminalElement;

/** The "ssh.terminals" subsystem: keeps the open terminals of a host. */
public interface ITerminalServiceSubSystem extends ISubSystem {

	void addChild(TerminalElement element);

	void removeChild(TerminalElement element);

	TerminalElement[] getChildren();
}
