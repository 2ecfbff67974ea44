package com.intel.core.platform;

import com.intel.core.ui.platform.ConfigurationEditor;
import com.intel.core.ui.platform.ConfigurationEditorViewer;

/**
 * An {@link IPlatform} describes an Intel IOT onboard platform. It is used to
 * provide a common client application interface to it. E.g this interface is
 * used to describe different IoT development boards, such as the IOT
 * Developer Kit.
 * 
 * 
 */
public interface IPlatform extends Comparable<IPlatform> {

	/**
	 *
	 * @return (@code true} when the platform data is valid.
	 */
	public boolean isValid();
	/**
	 * Returns the unique id of the platform
	 * 
	 */
	public String getId();

	/**
	 * Returns a human readable string, with a descriptive textual name for this
	 * platform which shall be shown to the user. The name should be localized,
	 * according the current user locale.
	 * 
	 */
	public String getName();

	/**
	 * Returns a human readable and short assignable name. Should be one word
	 * and ideally less than 10 characters long
	 * 
	 * 
	 */
	public String getShortName();

	/**
	 * Returns a human readable and longer description describing the platform
	 * 
	 */
	public String getDescription();

	/**
	 * Creates a ConfigurationEditor for handling the internal configuration
	 * parts of the platform objects
	 * 
	 * 
	 */
	public ConfigurationEditor createConfigurationEditor(
			ConfigurationEditorViewer viewer);

}
