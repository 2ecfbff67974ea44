// Part of the stand-in for the maker's common library com.intel.commons, which no registry serves; written from its callers.
package com.intel.commons;

import com.intel.commons.ui.UIHelper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Opens SWT message boxes. All methods may be called from any thread: off the UI thread the box is
 * opened through Display.syncExec and the caller waits for the answer.
 */
public final class MessageBoxHelper {

	private MessageBoxHelper() {
	}

	/**
	 * Opens a box over the active workbench window (or a new shell).
	 *
	 * @return the id of the button pressed, e.g. SWT.OK.
	 */
	public static int createMessageBoxFromNonUiThread(String title, String message, int style) {
		return createMessageBox(title, message, null, style);
	}

	/**
	 * @return the id of the button pressed, e.g. SWT.YES.
	 */
	public static int createMessageBox(final String title, final String message, final Shell shell, final int style) {
		final Display display = UIHelper.getDisplay();
		final int[] result = { SWT.CANCEL };
		Runnable open = () -> result[0] = open(display, title, message, shell, style);
		if (Display.getCurrent() == display) {
			open.run();
		} else if (!display.isDisposed()) {
			display.syncExec(open);
		}
		return result[0];
	}

	public static void createErrorMessageBox(String title, String message, Shell shell) {
		createMessageBox(title, message, shell, SWT.ICON_ERROR | SWT.OK);
	}

	private static int open(Display display, String title, String message, Shell shell, int style) {
		Shell parent = ((shell != null) && !shell.isDisposed()) ? shell : UIHelper.getShell();
		Shell ownShell = (parent == null) ? new Shell(display) : null;
		try {
			MessageBox box = new MessageBox((parent != null) ? parent : ownShell, style);
			box.setText((title != null) ? title : "");
			box.setMessage((message != null) ? message : "");
			return box.open();
		} finally {
			if (ownShell != null) {
				ownShell.dispose();
			}
		}
	}
}
