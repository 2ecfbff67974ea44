// Part of the stand-in for the Eclipse Remote System Explorer API, which no registry serves, written from its callers.
package org.eclipse.rse.internal.terminals.ui.views;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/** The "Terminals" view: one tab per opened terminal. */
public class TerminalView extends ViewPart {

	private TerminalViewer viewer;

	@Override
	public void createPartControl(Composite parent) {
		viewer = new TerminalViewer(parent);
	}

	public TerminalViewer getViewer() {
		return viewer;
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}
}
