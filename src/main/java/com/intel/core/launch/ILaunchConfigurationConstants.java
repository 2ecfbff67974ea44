package com.intel.core.launch;

/**
 * Interface defining constants attributes used for IOT launch configuration.
 * <p>
 *
 */
public interface ILaunchConfigurationConstants {

	// LAUNCH ATTRIBUTES
	
	/**
	 * Attribute ID for the launched connection for a given launch.
	 * The stored value is a string corresponding to the unique connection name.
	 * This attribute is only stored in a {@code ILaunchConfiguration} object.
	 */
	public static String ATTR_LAUNCHED_CONNECTION = "com.intel.core.launch.launched_connection"; //$NON-NLS-1$
}
