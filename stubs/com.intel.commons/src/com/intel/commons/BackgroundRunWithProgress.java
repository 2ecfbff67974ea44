// Part of the stand-in for the maker's common library com.intel.commons, which no registry serves; written from its callers.
package com.intel.commons;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;

/**
 * Runs {@link #run(IProgressMonitor)} in a user job, shown in the Progress view, and returns from the
 * constructor when it has finished. On the UI thread the wait keeps dispatching events, so the UI
 * stays responsive and the work may use Display.syncExec.
 */
public abstract class BackgroundRunWithProgress {
	private static final Logger logger = LogManager.getLogger("com.intel.commons");

	/**
	 * @param name the job's name.
	 * @param errorTitle title of the error box shown when run throws; no box if it or errorMessage is null.
	 * @param errorMessage message of that error box.
	 * @param families the job families the job belongs to (Job.belongsTo).
	 */
	public BackgroundRunWithProgress(final String name, final String errorTitle, final String errorMessage,
			String... families) {
		final List<String> jobFamilies = (families == null) ? List.of() : Arrays.asList(families);
		final AtomicBoolean done = new AtomicBoolean();
		final Display display = Display.getCurrent();

		Job job = new Job(name) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					BackgroundRunWithProgress.this.run(monitor);
					return Status.OK_STATUS;
				} catch (Exception e) {
					// Reported here, so the job ends as cancelled rather than with an error the
					// platform would report a second time.
					logger.error("{} failed:", name, e);
					if ((errorTitle != null) && (errorMessage != null)) {
						MessageBoxHelper.createErrorMessageBox(errorTitle, errorMessage, null);
					}
					return Status.CANCEL_STATUS;
				}
			}

			@Override
			public boolean belongsTo(Object family) {
				return jobFamilies.contains(family);
			}
		};
		job.setUser(true);
		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				done.set(true);
				// wakes the UI thread if it sleeps in the loop below
				if ((display != null) && !display.isDisposed()) {
					display.asyncExec(() -> { });
				}
			}
		});
		job.schedule();

		if (display == null) {
			try {
				job.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		} else {
			while (!done.get() && !display.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		}
	}

	/**
	 * The work, run in the job.
	 */
	public abstract void run(IProgressMonitor monitor) throws InterruptedException;
}
