package com.intel.core.platform;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Describes the configuration done for a specific platform
 * <p>
 * 
 */
public class PlatformConfiguration {

	/**
	 * Logger
	 */
	protected static Logger logger = LogManager.getLogger("com.intel.core"); //$NON-NLS-1$
	
	private final IPlatform platform;
	private final Map<String, String> configuration;

	/**
	 * Creates a new platform configuration object
	 * 
	 * @param platform
	 *            - The associated platform
	 * @param configuration
	 *            - The map of the configuration variables
	 * @throws NullPointerException
	 *             When the platform is not set
	 */
	public PlatformConfiguration(IPlatform platform, Map<String, String> configuration) {
		// The field is set before the check, but the exception stops construction, so no instance
		// ever has a null platform.
		this.platform = platform;
		if (platform == null) {
			throw new NullPointerException("Could not create platform configuration without parent platform."); //$NON-NLS-1$
		}
		if(configuration == null){
			logger.error("Created platform configuration without configuration."); //$NON-NLS-1$
			// A null map becomes an empty one, so getConfigurationValue always returns the
			// default.
			this.configuration = new HashMap<>();
		}
		else{
			// The map is kept as given and not copied. Later changes by the caller show through
			// here and change hashCode and equals.
			this.configuration = configuration;	
		}
	}

	/**
	 * Returns the platform for which this configuration is adjusted
	 * 
	 * @return the corresponding platform
	 */
	public IPlatform getPlatform() {
		return platform;
	}

	/**
	 * Returns the internal map of the configuration variables
	 * 
	 * @return A unmodifiable map with all key,value pairs
	 */
	public Map<String, String> getConfiguration() {
		// A read-only view of the live map; it still shows changes made through the original
		// reference.
		return Collections.unmodifiableMap(this.configuration);
	}
	
	/**
	 * Creates a copy of the current object with its own configuration map
	 * 
	 * @return The cloned object
	 */
	@Override
	public PlatformConfiguration clone(){
		// clone gives its own map, so changing the copy's source map leaves this object unchanged.
		Map<String, String> newConfiguration = new HashMap<String, String>();
		newConfiguration.putAll(this.configuration);
		return new PlatformConfiguration(this.platform, newConfiguration);
	}
	
	/**
	 * Calculates the hash code for this platform configuration
	 * 
	 * @return the calculated hash code
	 */
	@Override
	public int hashCode() {
		return Arrays.hashCode(new Object[] { this.platform, this.configuration });
	}
	
	/**
	 * Compares this configuration with the given object
	 * 
	 * @param obj the object to compare with
	 * 
	 * @return True, when the platform and the configuration of the given object matches this configuration
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof PlatformConfiguration) {
			PlatformConfiguration other = (PlatformConfiguration) obj;
			if (!other.platform.equals(this.platform)) {
				return false;
			}
			return this.configuration.equals(other.getConfiguration() );
		} else {
			// For any other type this is reference equality, so the result is always false,
			// including for null.
			return super.equals(obj);
		}
	}
	
	/**
	 * Returns the configured value of the given key
	 * @param key The key which value should be returned
	 * @param defaultValue The default value which returned when the key is not configured
	 * @return The value of the key, or the default value, if the key does not exist in the configuration
	 */
	public String getConfigurationValue(String key, String defaultValue){
		// containsKey is checked so that a key mapped to null returns null rather than the
		// default.
		if(!this.configuration.containsKey(key))
			return defaultValue;
		
		return this.configuration.get(key);
	}
	
	/**
	 * Returns the configured value of the given key. It is equivalent to getConfigurationValue(key, null);
	 */
	public String getConfigurationValue(String key){
		return 	getConfigurationValue(key, null);
	}
}
