package com.intel.core.example.sample;

import com.intel.core.launch.ISubLaunchListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.ILaunch;

/**
 * Told by com.intel.core's LaunchListener of the launches of example projects; it records the events
 * in the launch's attribute {@link #ATTR_SUB_LAUNCH_EVENTS}, e.g. "added changed removed".
 */
public class SampleSubLaunchListener implements ISubLaunchListener {

	public static final String ATTR_SUB_LAUNCH_EVENTS = "com.intel.core.example.subLaunchEvents"; //$NON-NLS-1$

	private static final Logger logger = LogManager.getLogger(Activator.PLUGIN_ID);

	@Override
	public void subLaunchAdded(ILaunch launch, IProject project) {
		record(launch, project, "added"); //$NON-NLS-1$
	}

	@Override
	public void subLaunchChanged(ILaunch launch, IProject project) {
		record(launch, project, "changed"); //$NON-NLS-1$
	}

	@Override
	public void subLaunchRemoved(ILaunch launch, IProject project) {
		record(launch, project, "removed"); //$NON-NLS-1$
	}

	private static void record(ILaunch launch, IProject project, String state) {
		String events = launch.getAttribute(ATTR_SUB_LAUNCH_EVENTS);
		launch.setAttribute(ATTR_SUB_LAUNCH_EVENTS, (events == null) ? state : events + " " + state); //$NON-NLS-1$
		logger.info("Launch of {} {}.", project.getName(), state);
	}
}
