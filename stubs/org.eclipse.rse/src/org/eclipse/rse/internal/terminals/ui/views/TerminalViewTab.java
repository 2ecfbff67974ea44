// Part of the stand-in for the Eclipse Remote System Explorer API, which no registry serves, written from its callers.
package org.eclipse.rse.internal.terminals.ui.views;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;

/** The tab folder of the Terminals view. */
public class TerminalViewTab {

	/** Tab data key of the initial working directory given to createTabItem. */
	public static final String DATA_WORKING_DIRECTORY = "initialWorkingDirectory"; //$NON-NLS-1$

	private final CTabFolder folder;

	public TerminalViewTab(Composite parent) {
		folder = new CTabFolder(parent, SWT.BORDER);
	}

	public CTabFolder getFolder() {
		return folder;
	}

	/** Adds and selects a closable tab titled with the host's name; any thread. */
	public CTabItem createTabItem(IAdaptable root, String initialWorkingDirectory) {
		return TerminalsUI.syncCall(() -> {
			CTabItem item = new CTabItem(folder, SWT.CLOSE);
			IHost host = root instanceof IHost ? (IHost) root : root == null ? null : root.getAdapter(IHost.class);
			item.setText(host != null ? host.getName() : String.valueOf(root));
			item.setData(root);
			item.setData(DATA_WORKING_DIRECTORY, initialWorkingDirectory);
			folder.setSelection(item);
			return item;
		});
	}
}
