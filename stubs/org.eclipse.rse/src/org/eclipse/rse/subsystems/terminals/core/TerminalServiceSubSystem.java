// Part of the stand-in for the Eclipse Remote System Explorer API, which no registry serves, written from its callers.
package org.eclipse.rse.subsystems.terminals.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.core.subsystems.IConnectorService;
import org.eclipse.rse.core.subsystems.ISubSystemConfiguration;
import org.eclipse.rse.core.subsystems.SubSystem;
import org.eclipse.rse.services.terminals.ITerminalService;
import org.eclipse.rse.subsystems.terminals.core.elements.TerminalElement;

public class TerminalServiceSubSystem extends SubSystem implements ITerminalServiceSubSystem {

	private final List<TerminalElement> children = new CopyOnWriteArrayList<>();

	public TerminalServiceSubSystem(IHost host, IConnectorService connectorService, ISubSystemConfiguration configuration) {
		super(host, connectorService, configuration);
	}

	@Override
	public void addChild(TerminalElement element) {
		if (element != null && !children.contains(element)) {
			children.add(element);
		}
	}

	@Override
	public void removeChild(TerminalElement element) {
		children.remove(element);
	}

	@Override
	public TerminalElement[] getChildren() {
		return children.toArray(new TerminalElement[0]);
	}

	@Override
	public Class<?> getServiceType() {
		return ITerminalService.class;
	}
}
