package com.intel.core.platform;

import org.eclipse.core.resources.IProject;

/**
 * Listener interface for platform configuration change.
 * <p>
 * 
 */
public interface IActivePlatformChangedListener {
	/**
	 * A platform configuration is set active or the value of the configured
	 * variables in the active platform configuration has changed for the given
	 * project
	 * 
	 * @param project
	 *            - The project containing the changed configuration.
	 * @param configuration
	 *            - The new configuration
	 */
	public void activePlatformConfigurationChanged(IProject project, PlatformConfiguration configuration);
}
