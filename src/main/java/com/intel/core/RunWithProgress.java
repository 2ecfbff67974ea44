/*
 * Runs the subclass's run method inside a modal JFace progress dialog, and the work starts and
 * finishes within the constructor call. Constructors without a shell hop onto the SWT display
 * thread and use its active shell. Any failure is logged, and an error box is shown only when both
 * error strings are given.
 */
package com.intel.core;

import com.intel.commons.MessageBoxHelper;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Helper class used to run command with a progress bar
 *
 */
public abstract class RunWithProgress {

    private Logger logger = LogManager.getLogger("com.intel.core");

    public RunWithProgress(final Shell shell) {
        // Null title and message mean a failure is only logged, never shown.
        this(shell, null, null);
    }

    public RunWithProgress(final Shell shell, final String errorTitle, final String errorMessage) {
        this(shell, true, true, errorTitle, errorMessage);
    }

    public RunWithProgress(final Shell shell, final boolean fork, final boolean cancelable,
            final String errorTitle, final String errorMessage) {
        ProgressMonitorDialog dlg = new ProgressMonitorDialog(shell);
        try {
            // run is invoked from this constructor, before any field initializers of the subclass
            // have executed.
            dlg.run(fork, cancelable, new IRunnableWithProgress() {
                @Override
                public void run(IProgressMonitor monitor) throws InterruptedException {
                    RunWithProgress.this.run(monitor);
                }
            });
        } catch (Exception e) {
            // The error box needs both strings to be non-null; logging happens in every failure
            // case.
            if (errorMessage != null && errorTitle != null) {
                MessageBoxHelper.createErrorMessageBox(errorTitle, errorMessage,
                        shell);
            }
            logger.error("Error occurred while executing command:\n", e);
        }
    }

    public RunWithProgress(final String errorTitle, final String errorMessage) {
        this(true, true, errorTitle, errorMessage);
    }

    public RunWithProgress(final boolean fork, final boolean cancelable, final String errorTitle,
            final String errorMessage)
    {
        // Off the UI thread getCurrent returns null, so the default display is used.
        Display display = Display.getCurrent();
        if (display == null) {
            display = Display.getDefault();
        }
        // syncExec blocks the caller until the dialog and the work have finished.
        display.syncExec(new Runnable() {
            public void run() {
                Shell shell = Display.getCurrent().getActiveShell();
                // The anonymous helper owns the dialog and forwards the work to this outer
                // instance's run.
                new RunWithProgress(shell, fork, cancelable, errorTitle, errorMessage) {
                    @Override
                    public void run(IProgressMonitor monitor) throws InterruptedException {
                        RunWithProgress.this.run(monitor);
                    }
                };
            }
        });

    }

    public abstract void run(IProgressMonitor monitor) throws InterruptedException;
}
