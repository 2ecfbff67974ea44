package com.intel.core.platform;

import com.intel.commons.ExtensionRegistry;
import com.intel.core.ISupportTarget;
import com.intel.core.project.IProjectSelectionChangedListener;
import com.intel.core.project.ProjectManager;
import com.intel.core.project.ProjectPreferences;
import com.intel.core.project.ProjectSelectionManager;
import com.intel.core.project.ProjectType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Central management of all available platforms. Furthermore it notifies each
 * {@link ProjectType} of a project if its configuration changes. The platform
 * configuration of each project use individual preference stores and can be
 * accessed using {@link ProjectPreferences} class.
 * 
 */
public class PlatformManager {

	private static final String EXTENSION_FACTORY_ID = "com.intel.core.platformFactory"; //$NON-NLS-1$
	/**
	 * Singleton instance
	 */
	private static PlatformManager instance = null;

	/**
	 * Logger
	 */
	private final Logger logger = LogManager.getLogger("com.intel.core"); //$NON-NLS-1$;

	/**
	 * Hashmap with all supported platforms. The key is the platform id
	 */
	private final HashMap<String, IPlatform> platforms;

	/**
	 * The list of all registered listeners for active platform changes. i.e new
	 * selection of configuration or changes on an existing configuration
	 */
	private final List<IActivePlatformChangedListener> activePlatformChangedListeners;
	
	/**
	 * Listener for active project changes
	 */
	private final IProjectSelectionChangedListener projectSelectionListener = new IProjectSelectionChangedListener() {
		
		// Switching to no project, or to a project with no stored configuration, sends no
		// notification.
		@Override
		public void selectionChanged(IProject before, IProject current) {
			if(current == null){
				return;
			}
			
			PlatformConfiguration configuration = getPlatformConfiguration(current);
			if(configuration == null){
				return;
			}
			
			notifyActiveChanged(current, configuration);			
		}
	};

	/**
	 * Gets the singleton instance of the class.
	 * 
	 * @return The unique instance
	 */
	public synchronized static PlatformManager getInstance() {
		if (instance == null) {
			instance = new PlatformManager();
		}
		return instance;
	}

	/**
	 * Creates a new instance.
	 */
	private PlatformManager() {
		platforms = new HashMap<>();
		activePlatformChangedListeners = new ArrayList<>();

		// Factories are queried once, here; platforms contributed later are not picked up.
		createPlatforms();
		
		// Registered for the whole lifetime of the singleton; it is never removed.
		ProjectSelectionManager.getInstance().addSelectionChangedListener(projectSelectionListener);
	}

	/**
	 * Creates a list of all supported platforms.
	 */
	private void createPlatforms() {

		// Get all extensions available for com.intel.core.platformFactory ID
		Set<Object> classObjects = ExtensionRegistry.getExtensionsOf(EXTENSION_FACTORY_ID);

		for (Iterator<Object> classObjectIter = classObjects.iterator(); classObjectIter.hasNext();) {
			Object classObject = classObjectIter.next();

			// Check class object type
			if (classObject instanceof AbstractPlatformFactory) {
				// Cast to platform factory object
				AbstractPlatformFactory platformFactory = (AbstractPlatformFactory) classObject;

				// Get available platforms and add them
				IPlatform[] currentPlatforms = platformFactory.getPlatforms();
				if (currentPlatforms != null) {

					for (IPlatform currentPlatform : currentPlatforms) {
						// Platforms sharing an id overwrite each other. Which one stays depends on
						// the extension set's iteration order.
						this.platforms.put(currentPlatform.getId(), currentPlatform);
					}
				}
			}
		}
	}
	
	/**
	 * Notifies all listeners that the configuration of the given project has
	 * changed or a new configuration was set as active
	 * 
	 * @param project
	 *            The project with the changed configuration
	 * @param configuration
	 *            the changed configuration
	 */
	private void notifyActiveChanged(IProject project, PlatformConfiguration configuration) {

		// Listeners are iterated over a snapshot, so they may add or remove listeners while being
		// notified. An exception from one is logged and the rest are still notified.
		for (IActivePlatformChangedListener listener : this.activePlatformChangedListeners.toArray(new IActivePlatformChangedListener[0])) {
			try {
				listener.activePlatformConfigurationChanged(project, configuration);
			} catch (Exception e) {
				this.logger.error("Error while notifing for platform change. Message: {}.", e.getMessage()); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Registers an additional listener if the active configuration has changed
	 * 
	 * @param listener
	 *            - The IActivePlatformChangedListener to register.
	 */
	public void addActivePlatformChangedListener(IActivePlatformChangedListener listener) {
		// Duplicates are not checked; a listener added twice is notified twice, and remove takes
		// out one occurrence.
		if (listener != null)
			this.activePlatformChangedListeners.add(listener);
	}

	/**
	 * Unregisters an additional listener from the manager
	 * 
	 * @param listener
	 *            - The IActivePlatformChangedListener to unregister.
	 */
	public void removeActiveChangedPlatformListener(IActivePlatformChangedListener listener) {
		if (listener != null)
			this.activePlatformChangedListeners.remove(listener);
	}
	
	/**
	 * Returns an array of all available platforms.
	 * 
	 * @return An array of all supported platforms.
	 */
	public IPlatform[] getPlatforms() {
		// Returns a new array on each call, in no fixed order.
		return this.platforms.values().toArray(new IPlatform[0]);
	}

	/**
	 * Check whether a given platform is supported by the requesting object
	 * 
	 * @param platform
	 *            the platform to check
	 * @param requesting
	 *            the requesting object
	 * @return {@code true} if the platform is supported, {@code false} otherwise
	 */
	public boolean isSupportedPlatform(IPlatform platform, ISupportTarget requesting) {
		if (requesting == null) {
			logger.error("Could not check for support, requesting is null.");  //$NON-NLS-1$
			return false;
		}

		// platform is passed through unchecked, including null.
		return requesting.supports(platform);
	}

	/**
	 * Gets all supported platforms of the requesting object
	 * 
	 * @param requesting
	 *            the requesting object
	 * @return an array of all supported platforms
	 */
	public IPlatform[] getSupportedPlatforms(ISupportTarget requesting) {
		ArrayList<IPlatform> supported = new ArrayList<>();

		if (requesting != null) {
			for (IPlatform platform : getPlatforms()) {
				if (isSupportedPlatform(platform, requesting)) {
					supported.add(platform);
				}
			}
		}

		return supported.toArray(new IPlatform[0]);
	}

	/**
	 * Returns the IPlatform identified by the given id
	 * 
	 * @param platformId
	 *            the platform id
	 * @return the IPlatform when found, otherwise null
	 */
	public IPlatform getPlatformById(String platformId) {
		return this.platforms.get(platformId);
	}

	/**
	 * Sets the given platform configuration as active for the given project.
	 * @param project The project, the configuration should be set for
	 * @param configuration The configuration which should set
	 * @param monitor The monitor for progress reporting
	 */
	public void setPlatformConfiguration(IProject project, PlatformConfiguration configuration, IProgressMonitor monitor) {
		if(monitor == null){
			monitor = new NullProgressMonitor();
		}
		
		if(project == null || !project.isAccessible()){
			return;
		}
		
		if(configuration == null){
			return;
		}
		
		ProjectType[] projectTypes = ProjectManager.getInstance().getProjectTypesForProject(project);
		// Two work units per project type: one for the check and one for the change. For example,
		// 3 types give 6 units. With no types, the configuration is stored and listeners are
		// notified without checks.
		monitor.beginTask("Setting platform configuration for " + project.getName() + "...", 2 * projectTypes.length);
		
		try{
			for(ProjectType projectType : projectTypes){
				// The first type that vetoes stops everything before the save, so the stored
				// preferences are unchanged. Types checked earlier are not told. The finally block
				// still calls done.
				if(!projectType.prePlatformConfigurationChangedCheck(configuration, new SubProgressMonitor(monitor, 1))){
					return;
				}
			}
			
			// The change hooks and listeners all run after the new configuration is stored.
			new ProjectPreferences(project).setPlatformConfiguration(configuration);	
			
			for(ProjectType projectType : projectTypes){
				projectType.platformConfigurationChanged(configuration, new SubProgressMonitor(monitor, 1));
			}
			
			notifyActiveChanged(project, configuration);
			
		} finally {
			
			monitor.done();
		}
	}
	
	/**
	 * Gets the platform configuration stored for the given project.
	 * @param project - The project, the configuration should be get
	 * @return the platform configuration of the project, null if the project is not accessible.
	 */
	public PlatformConfiguration getPlatformConfiguration(IProject project){
		if(project == null || !project.isAccessible()){
			return null;
		}
		
		// The configuration is read from project preferences on each call; nothing is cached here.
		return new ProjectPreferences(project).getPlatformConfiguration();
					
	}
	
	/**
	 * Returns the current active platform configuration for the selected project. If not selected project, null is returned.
	 */
	public PlatformConfiguration getActivePlatformConfiguration(){
		return getPlatformConfiguration(ProjectSelectionManager.getInstance().getSelectedProject());
	}
	

	/**
	 * Returns the Selected platform for the given project
	 * 
	 * @param project
	 *            the given project
	 * @return the platform
	 */
	public IPlatform getSelectedPlatform(IProject project) {
		if (project == null || !project.isAccessible()) {
			return null;
		}

		ProjectPreferences pref = new ProjectPreferences(project);
		// An unknown or unset id gives null from the platform map.
		String id = pref.getSelectedPlatformtId();
		return getPlatformById(id);
	}

	/**
	 * Checks whether the given platform is the selected platform for the given
	 * project
	 * 
	 * @param platform
	 *            the platform which should be checked
	 * @param project
	 *            the project
	 * @return True, when the given platform is selected for the project
	 */
	public boolean isSelectedPlatform(IPlatform platform, IProject project) {
		if (project == null || !project.isAccessible()) {
			return false;
		}

		IPlatform selected = getSelectedPlatform(project);
		if (selected != null && selected.equals(platform)) {
			return true;
		}

		return false;
	}

}
