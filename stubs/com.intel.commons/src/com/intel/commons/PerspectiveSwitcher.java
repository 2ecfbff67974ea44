// Part of the stand-in for the maker's common library com.intel.commons, which no registry serves; written from its callers.
package com.intel.commons;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Shows and checks perspectives of the workbench window; callable from any thread.
 */
public final class PerspectiveSwitcher {
	private static final Logger logger = LogManager.getLogger("com.intel.commons");
	private static final String DEBUG_PERSPECTIVE_ID = "org.eclipse.debug.ui.DebugPerspective";

	private PerspectiveSwitcher() {
	}

	/**
	 * Shows the perspective in the active page; does nothing for an unknown id or without a window.
	 */
	public static void switchToPerspective(final String perspectiveId) {
		runOnUiThread(() -> {
			IWorkbenchPage page = getActivePage();
			IPerspectiveDescriptor perspective =
					PlatformUI.getWorkbench().getPerspectiveRegistry().findPerspectiveWithId(perspectiveId);
			if ((page == null) || (perspective == null)) {
				logger.warn("Could not switch to perspective {}.", perspectiveId);
				return;
			}
			page.setPerspective(perspective);
		});
	}

	/**
	 * True if the active page shows the debug perspective.
	 */
	public static boolean isDebugPerspectiveShown() {
		final boolean[] shown = { false };
		runOnUiThread(() -> {
			IWorkbenchPage page = getActivePage();
			IPerspectiveDescriptor perspective = (page == null) ? null : page.getPerspective();
			shown[0] = (perspective != null) && DEBUG_PERSPECTIVE_ID.equals(perspective.getId());
		});
		return shown[0];
	}

	private static IWorkbenchPage getActivePage() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		if ((window == null) && (workbench.getWorkbenchWindowCount() > 0)) {
			window = workbench.getWorkbenchWindows()[0];
		}
		return (window == null) ? null : window.getActivePage();
	}

	private static void runOnUiThread(Runnable runnable) {
		if (!PlatformUI.isWorkbenchRunning()) {
			return;
		}
		Display display = PlatformUI.getWorkbench().getDisplay();
		if (Display.getCurrent() == display) {
			runnable.run();
		} else if (!display.isDisposed()) {
			display.syncExec(runnable);
		}
	}
}
