// Part of the stand-in for the Eclipse Remote System Explorer API, which no registry serves, written from its callers.
package org.eclipse.rse.internal.terminals.ui.views;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class TerminalViewer {

	private final TerminalViewTab tabFolder;

	public TerminalViewer(Composite parent) {
		tabFolder = new TerminalViewTab(parent);
	}

	public TerminalViewTab getTabFolder() {
		return tabFolder;
	}

	public Control getControl() {
		return tabFolder.getFolder();
	}
}
