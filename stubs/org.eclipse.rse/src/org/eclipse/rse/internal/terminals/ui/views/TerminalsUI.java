// Part of the stand-in for the Eclipse Remote System Explorer API, which no registry serves, written from its callers.
package org.eclipse.rse.internal.terminals.ui.views;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/** Opens the Terminals view; safe to call from any thread. */
public class TerminalsUI {

	public static final String VIEW_ID = "org.eclipse.rse.terminals.ui.view.TerminalView"; //$NON-NLS-1$

	private static final TerminalsUI INSTANCE = new TerminalsUI();

	public static TerminalsUI getInstance() {
		return INSTANCE;
	}

	/** Shows the Terminals view in the active (or first) workbench window and returns its viewer. */
	public TerminalViewer activateTerminalsView() {
		return syncCall(() -> {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (window == null && PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0) {
				window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
			}
			IWorkbenchPage page = window == null ? null : window.getActivePage();
			if (page == null) {
				throw new IllegalStateException("No workbench page to show the Terminals view in"); //$NON-NLS-1$
			}
			try {
				return ((TerminalView) page.showView(VIEW_ID)).getViewer();
			} catch (PartInitException e) {
				throw new IllegalStateException("Could not open the Terminals view: " + e.getMessage(), e); //$NON-NLS-1$
			}
		});
	}

	/** Runs the code on the UI thread (directly when already on it) and returns its result; its
	 *  runtime exceptions reach the caller. */
	public static <T> T syncCall(Supplier<T> code) {
		Display display = PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getDisplay() : Display.getDefault();
		if (display.getThread() == Thread.currentThread()) {
			return code.get();
		}
		Object[] result = new Object[1];
		RuntimeException[] failure = new RuntimeException[1];
		display.syncExec(() -> {
			try {
				result[0] = code.get();
			} catch (RuntimeException e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}
}
