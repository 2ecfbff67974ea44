// Part of the stand-in for the maker's common library com.intel.commons, which no registry serves; written from its callers.
package com.intel.commons.ui;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Access to the workbench's display and shell.
 */
public final class UIHelper {

	private UIHelper() {
	}

	/**
	 * The workbench's display if the workbench runs, else the default display.
	 */
	public static Display getDisplay() {
		return PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getDisplay() : Display.getDefault();
	}

	/**
	 * The active workbench window's shell, else the display's active shell; may be null. Off the UI
	 * thread it is looked up through Display.syncExec.
	 */
	public static Shell getShell() {
		final Display display = getDisplay();
		final Shell[] shell = { null };
		Runnable find = () -> {
			IWorkbenchWindow window =
					PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getActiveWorkbenchWindow() : null;
			shell[0] = (window != null) ? window.getShell() : display.getActiveShell();
		};
		if (Display.getCurrent() == display) {
			find.run();
		} else if (!display.isDisposed()) {
			display.syncExec(find);
		}
		return shell[0];
	}
}
