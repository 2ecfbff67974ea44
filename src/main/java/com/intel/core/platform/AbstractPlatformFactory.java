package com.intel.core.platform;

/**
 * Base class to create custom {@link IPlatform} objects. Each plug-in which
 * wants to contribute platforms must implement an own factory. The factory must
 * be registered at the extension point "com.intel.core.platformFactory".
 */
public abstract class AbstractPlatformFactory {
	
	/**
	 * The default platform file extension
	 */
	protected static final String PLATFORM_FILE_EXTENSION = "platform";	//$NON-NLS-N$
	
	/**
	 * Creates all supported platforms provided by the factory
	 * @return the created platform
	 */
	public abstract IPlatform[] getPlatforms();
}
