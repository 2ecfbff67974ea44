package com.intel.core.project;

import com.intel.core.Activator;
import com.intel.core.platform.IPlatform;
import com.intel.core.platform.PlatformConfiguration;
import com.intel.core.platform.PlatformManager;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.framework.Version;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * Provides access to the Inspector preferences stored for a project,
 * including its platform configuration.
 */
public class ProjectPreferences extends AbstractProjectPreferences {
	/** The selected platform ID key id. */
	private static final String SELECTED_PLATFORM_ID_KEY = 
			"com.intel.core.platform.selected.id"; //$NON-NLS-1$
	
	/** The selected connection key id. */
	private static final String SELECTED_CONNECTION_KEY = 
			"com.intel.core.connection.selection"; //$NON-NLS-1$		
	
	/** Preference node key for Inspector project description. */
	private static final String PROJECT_DESCRIPTION_KEY = 
			"com.intel.core.project.description"; //$NON-NLS-1$
	
	/** The project type id key. */
	private static final String PROJECT_TYPE_ID_KEY = 
			"com.intel.core.project.type.id";	//$NON-NLS-1$
	
	/**
	 * This stores the project's name as registered. The workspace listener compares it with the
	 * actual name to detect projects imported under a different name.
	 */
	private static final String PROJECT_NAME_KEY = 
			"com.intel.core.project.name";	//$NON-NLS-1$
	
	/**
	 * This holds the plugin bundle version as "major.minor.micro".
	 */
	private static final String PROJECT_VERSION = 
			"com.intel.core.project.version"; //$NON-NLS-1$
	
	/** The node id for project preferences. */
	public static final String PREFERENCE_NODE_ID = "com.intel.core.project"; //$NON-NLS-1$

	/** The project's platform configuration sub-node. */
	public static final String SUB_PREFERENCE_NODE_ID_PLATFORM = "platform";	//$NON-NLS-1$
	
	/** The project's platform configuration node. */
	private final IEclipsePreferences platformConfiguration;
	
	/**
	 * Instantiates a new project preferences instance.
	 * 
	 * @param project the project
	 */
	public ProjectPreferences(IProject project) {
		// The superclass may leave preferences null. Every field derived from it below is then
		// null as well.
		super(project, PREFERENCE_NODE_ID);
		
		if (preferences != null) {
			// Preferences.node creates the "platform" child node if it does not exist yet.
			Preferences node = preferences.node(SUB_PREFERENCE_NODE_ID_PLATFORM);
			if (node instanceof IEclipsePreferences) {
				platformConfiguration = (IEclipsePreferences) node;
			} else {
				platformConfiguration = null;
			}
		} else {
			platformConfiguration = null;
		}
		
		if (preferences == null) {
			logger.error("Could not get project preferences. Project: {}.", 
					project);
		}
		
		if (platformConfiguration == null) {
			logger.error("Could not get project platform configuration. "
							+ "Project: {}.", project);
		}
	}
	
	/**
	 * The bundle qualifier is dropped, so 1.2.3.qualifier becomes "1.2.3".
	 */
	private String getCurrentProjectVersion(){
		Version ver = Activator.getDefault().getBundle().getVersion();
		return String.format("%d.%d.%d",ver.getMajor(),ver.getMinor(),ver.getMicro());
	}
	
	public void setLatestProjectVersion(){
		put(PROJECT_VERSION,getCurrentProjectVersion());
	}
	
	public String getProjectVersion(){
		return getString(PROJECT_VERSION);
	}
	
	/**
	 * Sets the selected platform ID.
	 * 
	 * @param id the new platform ID
	 */
	public void setSelectedPlatformId(String id) {
		put(SELECTED_PLATFORM_ID_KEY, id);
	}
	
	/**
	 * Gets the selected platform ID.
	 * 
	 * @return the selected platform ID.
	 */
	public String getSelectedPlatformtId(){
		return getString(SELECTED_PLATFORM_ID_KEY);
	}
	
	/**
	 * Sets the selected connection name.
	 * 
	 * @param connectionName connection name to set
	 */
	public void setSelectedConnection(String connectionName) {
		put(SELECTED_CONNECTION_KEY, connectionName);
	}
	
	/**
	 * Gets the selected connection.
	 * 
	 * @return the selected connection name
	 */
	public String getSelectedConnection(){
		return getString(SELECTED_CONNECTION_KEY);
	}
	
	/**
	 * Sets the project description.
	 * 
	 * @param description the project description
	 */
	public void setProjectDescription(String description) {
		put(PROJECT_DESCRIPTION_KEY, description);
	}
	
	/**
	 * Gets the Inspector project description.
	 * 
	 * @return the Inspector project description
	 */
	public String getProjectDescription(){
		return getString(PROJECT_DESCRIPTION_KEY);
	}
	
	/**
	 * Sets the default project type ID.
	 *
	 * @param projectTypeId the new default project type ID
	 */
	public void setDefaultProjectTypeId(String projectTypeId) {
		// The version is written only when none is stored yet. An existing stamp keeps its first
		// value even after the plugin is updated.
		if ((preferences != null) && (preferences.get(PROJECT_VERSION, null) == null)){
			preferences.put(PROJECT_VERSION,getCurrentProjectVersion());
		}
		put(PROJECT_TYPE_ID_KEY, projectTypeId);
	}
	
	/**
	 * Gets the default project type ID.
	 *
	 * @return the default project type ID
	 */
	public String getDefaultProjectTypeId(){
		return getString(PROJECT_TYPE_ID_KEY);
	}
	
	/**
	 * get registered (old) name of project
	 * @return the registered project name
	 */
	public String getProjectName(){
		return getString(PROJECT_NAME_KEY);
	}
	
	/**
	 * set current project name
	 * @param name the project name to register
	 */
	public void setProjectName(String name) {
		put(PROJECT_NAME_KEY, name);
	}
	/**
	 * Gets the platform configuration.
	 *
	 * @return the platform configuration
	 */
	public PlatformConfiguration getPlatformConfiguration() {
		// This returns null when no platform ID is stored, when the preferences are unavailable,
		// or when no platform is known for the ID.
		String platformId = getString(SELECTED_PLATFORM_ID_KEY);
		if (platformId != null) {
			if ((preferences != null) && (platformConfiguration != null)) {
				IPlatform platform = PlatformManager.getInstance().getPlatformById(platformId);
				if (platform == null) {
					logger.error("Could not get project platform configuration, "
							+ "no platform available for ID: {}.", platformId);
					
					return null;
				}
				
				HashMap<String, String> configuration = new HashMap<String, String>();
				try {
					// If listing the keys fails, the error is logged and a configuration with
					// whatever was read is still returned.
					String[] keys = platformConfiguration.keys();
					for (String key : keys) {
						configuration.put(key, platformConfiguration.get(key, ""));
					}
				} catch (BackingStoreException e) {
					logger.error("Could not get project platform configuration, "
							+ "message: {}.", e.getMessage());
				}
				
				return new PlatformConfiguration(platform, configuration);
			}
		}
		
		return null;
	}

	/**
	 * Sets the platform configuration.
	 *
	 * @param configuration the new platform configuration
	 */
	public void setPlatformConfiguration(PlatformConfiguration configuration) {
		// Without preferences this method silently does nothing.
		if ((preferences != null) && (platformConfiguration != null)) {
			try {
				preferences.put(SELECTED_PLATFORM_ID_KEY, 
						configuration.getPlatform().getId());
				
				// The node is cleared first, so keys missing from the new configuration do not
				// survive.
				platformConfiguration.clear();
				for (Map.Entry<String, String> entry : 
						configuration.getConfiguration().entrySet()) {
					
					// Entries with a null key or a null value are dropped instead of stored.
					if ((entry.getKey() != null) && (entry.getValue() != null)) {
						platformConfiguration.put(entry.getKey(), entry.getValue());
					}
				}
				save();
				
				return;
			} catch (BackingStoreException e) {
				logger.error("Could not save project platform configuration, "
								+ "message: " + e.getMessage() + ".");
			}
		}
	}
}
