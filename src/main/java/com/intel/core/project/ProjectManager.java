package com.intel.core.project;

import com.intel.commons.ExtensionRegistry;
import com.intel.core.connection.Connection;
import com.intel.core.connection.ConnectionSelectionManager;
import com.intel.core.connection.IConnectionSelectionChangedListener;
import com.intel.core.platform.IPlatform;
import com.intel.core.platform.PlatformConfiguration;
import com.intel.core.platform.PlatformManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

/**
 * Project manager provide access to Inspector managed Eclipse projects, project types and created project
 * type instances. 
 */
public class ProjectManager implements IProjectSelectionChangedListener, IConnectionSelectionChangedListener {
	/** Extension id required for registering Inspector project type factories. */
	public static final String PROJECT_TYPE_FACTORY_EXTENSION_ID = "com.intel.core.projectTypeFactory"; //$NON-NLS-1$
	
	/** The project manager instance. */
	private static ProjectManager instance = null;
	
	/** The logger. */
	private final Logger logger = LogManager.getLogger("com.intel.core"); //$NON-NLS-1$
	
	/** Inspector registered project type factories. */
	private final Map<String, AbstractProjectTypeFactory> projectTypeFactories = new HashMap<String, AbstractProjectTypeFactory>();
	
	
	/** Listener for rename catch and catch close project*/
	
	 private IResourceChangeListener projectCopyAndRenameListener = new IResourceChangeListener() {
		  // Handles renames and copies, which Eclipse reports as top-level deltas flagged
		  // MOVED_FROM and MOVED_TO. It also handles imports, where an added, open project carries
		  // a stored name that differs from its actual name.
		  public void resourceChanged(IResourceChangeEvent event) {

		    if (event.getType( ) == IResourceChangeEvent.POST_CHANGE) {
		      IResourceDelta rootDelta = event.getDelta();
		      IResourceDelta[] deltas = rootDelta.getAffectedChildren( );
		      String oldName = null;
		      String newName = null;
		      // Only the direct children of the workspace root are looked at. If several deltas
		      // carry the same flag, the last one wins.
		      for (IResourceDelta delta : deltas){  
		    	// copy or rename
		        if ((delta.getFlags( ) & IResourceDelta.MOVED_FROM) != 0) {
		          oldName = delta.getMovedFromPath( ).toString( );
		        }
		        if ((delta.getFlags( ) & IResourceDelta.MOVED_TO) != 0) {
		          newName = delta.getMovedToPath( ).toString( );
		        }
		      }
		      // This fallback runs only when no complete moved-from/moved-to pair was found. It
		      // can still supply both names from a single imported project.
		      if ((newName == null) || (oldName == null)){
			    	for (IResourceDelta delta : deltas){
			    		int flags = delta.getFlags();
			    		int kind  = delta.getKind();
			    		// import; a project opened with a background refresh (the import wizard) gets
			    		// its stored name only later, in the delta that adds its preference file
			    		IResourceDelta preferenceFile = delta.findMember(new Path(".settings/" + ProjectPreferences.PREFERENCE_NODE_ID + ".prefs")); //$NON-NLS-1$ //$NON-NLS-2$
			    		boolean preferencesAdded = (preferenceFile != null) && (preferenceFile.getKind() == IResourceDelta.ADDED);
			    		if (((flags & IResourceDelta.OPEN) != 0) || preferencesAdded) {
			    			if ((((kind & IResourceDelta.ADDED) != 0) || preferencesAdded) &&
			    				((delta.getResource() instanceof IProject))){
			    				IProject project = (IProject) delta.getResource();
			    				ProjectPreferences preference = new ProjectPreferences(project);
			    				String actualName = project.getName();
			    				String registeredName = preference.getProjectName();
			    				// A null stored name means the project was never registered. An
			    				// equal name means nothing changed, so the project is skipped.
			    				if ((registeredName==null)||(registeredName.equals(actualName))){
			    					continue;
			    				}
			    				oldName = registeredName;
			    				newName = actualName;
			    			}
			    		}
			    	}
		      }
		      // Nothing is done without both names, or when they are equal.
		      if ((newName == null) || (oldName == null)||(newName.equals(oldName))) return;
		      else
		      {
		    	//remove path and get secondary project names
		    	oldName = oldName.replaceFirst(".*/", ""); //$NON-NLS-1$ //$NON-NLS-2$
		    	// The greedy match strips everything up to the last slash, so "/ws/Demo" becomes
		    	// "Demo".
		    	newName = newName.replaceFirst(".*/", ""); //$NON-NLS-1$ //$NON-NLS-2$
		    	if ((newName == null) || (oldName == null))	return;
		    	//get workspace
		    	IWorkspace workspace = ResourcesPlugin.getWorkspace( );
		    	//get new project from workspace
		        final IProject project  = workspace.getRoot( ).getProject( newName );      
		    	// getProject only returns a handle. If the renamed project is closed or gone, no
		    	// project type is notified and the selection is left as it was.
		    	if ((project!=null) && project.isAccessible()){
		    		for (ProjectType projectType:getProjectTypesForProject(project)){
		    			projectType.projectRenamed(oldName, newName);
		    		}
		    		// The renamed project is selected only after all of its project types have
		    		// been told about the rename.
		    		ProjectSelectionManager.getInstance().setSelectedProject(project);
		    	}
		    	else
		    	{
		    		return;
		    	}
		      }
		    }
		  }
	 };
	
	/**
	 * Constructor. Creates a new project manager instance, reads and stores the
	 * registered project type factories.
	 */
	private ProjectManager() {
		// Factories that are not AbstractProjectTypeFactory instances are skipped with a logged
		// error. So are factories with a null or empty ID, and factories whose ID is already
		// taken. For a taken ID, the first one iterated keeps it.
		Set<Object> classObjects = ExtensionRegistry.getExtensionsOf(
				PROJECT_TYPE_FACTORY_EXTENSION_ID);
		for (Object classObject : classObjects) {
			if (!(classObject instanceof AbstractProjectTypeFactory)) {
				logger.error("Could not register project type factory. "
						+ "Registered class is not instance of an abstract "
						+ "project type factory." 
						+ "Class: {}.", classObject);
				continue;
			}
			
			// Add project factory to the factory map.
			AbstractProjectTypeFactory projectTypeFactory = 
					(AbstractProjectTypeFactory) classObject;
			String projectTypeId = projectTypeFactory.getProjectTypeId();
			if ((projectTypeId == null) || projectTypeId.isEmpty()) {
				logger.error("Could not register project type factory. ID is "
						+ "not specified. "
						+ "Class: {}.", classObject);
				continue;
			}
			if (projectTypeFactories.containsKey(projectTypeId)) {
				logger.error("Could not register project type factory. "
						+ "ID: " + projectTypeId + "is already registered. "
						+ "Class: {}.", classObject);
				continue;
			}
			projectTypeFactories.put(projectTypeId, projectTypeFactory);
		}
		
		// Registration happens here, so it runs once per instance. A second instance would deliver
		// every selection and resource event twice.
		ProjectSelectionManager.getInstance().addSelectionChangedListener(this);
		ConnectionSelectionManager.getInstance().addSelectionChangedListener(this);
		// Only POST_CHANGE events are subscribed to. The listener checks for this same type.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(projectCopyAndRenameListener,IResourceChangeEvent.POST_CHANGE);
	}
	/**
	 * @return the project type factories of Inspector
	 */
	public AbstractProjectTypeFactory[] getProjectTypeFactories() {
		// Each call returns a new array in HashMap order, not in registration order.
		return projectTypeFactories.values().toArray(new AbstractProjectTypeFactory[0]);
	}

	/**
	 * @param id the id of requested project type factory
	 * @return the project type factory that has the requested type ID, null if does not exist
	 */
	public AbstractProjectTypeFactory getProjectTypeFactory(String id) {
		return projectTypeFactories.get(id);
	}
	
	/**
	 * Gets the factories that support the platform.
	 *
	 * @param platform the platform
	 * @return the factories
	 */
	public AbstractProjectTypeFactory[] getSupportedFactories(IPlatform platform) {
		List<AbstractProjectTypeFactory> supportedFactories = 
				new ArrayList<AbstractProjectTypeFactory>();
		
		if (platform != null) {
			for (AbstractProjectTypeFactory factory : 
					projectTypeFactories.values()) {
				if (PlatformManager.getInstance().isSupportedPlatform(platform, factory)) {
					supportedFactories.add(factory);
				}
			}
		}
		
		return supportedFactories.toArray(new AbstractProjectTypeFactory[0]);	
	}
	
	/**
	 * @return the projects that are supported by Inspector project type factories
	 */
	public IProject[] getSupportedProjects() {
		// With no factories registered, this returns an empty array without scanning the
		// workspace.
		if (projectTypeFactories.size() == 0) {
			return new IProject[0];
		}
		
		// The factory IDs double as project nature IDs.
		return getProjectsWithNature(projectTypeFactories.keySet().
				toArray(new String[0]));
	}
	
	/**
	 * @return the project manager instance 
	 */
	public static synchronized ProjectManager getInstance() {
		// Creation is lazy. The method is synchronized so that only one instance, with one set of
		// listeners, is ever created.
		if (instance == null) {
			instance = new ProjectManager();
		}
		
		return instance;
	}
	
	/**
	 * Gets the projects in the workspace having the 
	 * specified project nature.
	 * 
	 * @param projectNatureId the project nature ID
	 * @return the all the accessible projects in the workspace having the 
	 * specified project nature.
	 */
	public IProject[] getProjectsWithNature(String projectNatureId) {
		Set<IProject> projectsWithNature = new HashSet<IProject>();
		
		IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
		IProject[] projects = workspaceRoot.getProjects();
		for (IProject project : projects) {
			// isAccessible is checked first, so closed projects are skipped without hasProjectType
			// logging an error.
			if (project.isAccessible() && hasProjectType(project, projectNatureId)) {
				projectsWithNature.add(project);
			}
		}
		
		return projectsWithNature.toArray(new IProject[0]);
	}
	
	/**
	 * Gets the projects in the workspace having any of 
	 * the specified project nature.
	 * 
	 * @param projectNatureIds the array of project nature IDs
	 * @return the all the accessible projects in the workspace having any of 
	 * the  specified project nature.
	 */
	public IProject[] getProjectsWithNature(String[] projectNatureIds) {
		Set<IProject> projectsWithNature = new HashSet<IProject>();
		
		// The result is a union, so a project having several of the natures appears only once.
		for (String projectNatureId : projectNatureIds) {
			IProject[] projects = getProjectsWithNature(projectNatureId);
			for (IProject project : projects) {
				if (!projectsWithNature.contains(project)) {
					projectsWithNature.add(project);
				}
			}
		}

		return projectsWithNature.toArray(new IProject[0]);
	}

	/**
	 * Check is the project has the specified project type.
	 * 
	 * @param project the project which should be check against the ID
	 * @param projectTypeId  the project type ID which should be check against the project
	 * @return true, if the project has the specified project type, else false
	 */
	public boolean hasProjectType(IProject project, String projectTypeId) {
		if ((project != null) && project.isAccessible()) {
			try {
				// A CoreException is logged and then treated as "no such type".
				return project.hasNature(projectTypeId);
			} catch (CoreException e) {
				logger.error("Failed to get the project nature from project {}:\n{}",
						project, e.getMessage());	
			}
		} else {
			logger.error("Could not check if the project has the project type, "
					+ "project {} is not valid.", project);
			return false;
		}
		
		return false;
	}

	/**
	 * Gets the project types the project has.
	 *
	 * @param project the project
	 * @return all the Inspector project types the project has
	 */
	public ProjectType[] getProjectTypesForProject(IProject project) {
		if ((project != null) && project.isAccessible()) {
			List<ProjectType> projectTypes = new ArrayList<ProjectType>();
			// The result holds one ProjectType for each registered nature the project has. A
			// factory that returns null for the project adds nothing.
			for (String projectTypeId : projectTypeFactories.keySet()) {
				if (hasProjectType(project, projectTypeId)) {
					AbstractProjectTypeFactory projectTypeFactory = 
							projectTypeFactories.get(projectTypeId);
					
					if (projectTypeFactory != null) {
						ProjectType currentProjectType = projectTypeFactory.getProjectTypeFor(project);
						if (currentProjectType != null) {
							projectTypes.add(currentProjectType);
						}
					}
				}
			}
			return projectTypes.toArray(new ProjectType[0]);
		} else {
			logger.error("Could not get project types for project, "
					+ "project {} is not valid.", project);
			return new ProjectType[0];
		}
	}
	
	/**
	 * Gets the default project type for project.
	 *
	 * @param project the project which default project type is requested
	 * @return the default project type for project, 
	 * null if does not support it
	 */
	public ProjectType getDefaultProjectTypeForProject(IProject project) {
		if ((project != null) && project.isAccessible()) {
			ProjectPreferences projectPreferences = 
					new ProjectPreferences(project);
			
			String projectTypeId = 
					projectPreferences.getDefaultProjectTypeId();
			// A null stored ID, or a stored ID whose nature the project no longer has, ends in the
			// error below and a null return.
			if ((projectTypeId != null) && hasProjectType(project, projectTypeId)) {
				AbstractProjectTypeFactory factory = 
						projectTypeFactories.get(projectTypeId);
				
				// The nature can be present on a project while no factory is registered for its
				// ID.
				if (factory == null) {
					logger.error("No project type factory registerd for ID: " 
								+ projectTypeId + ".");
					
					return null;
				}
				
				return factory.getProjectTypeFor(project);
			}
			
			logger.error("Project does not support it's default project type "
					+ "ID: " + projectTypeId + ".");	
		} else {
			logger.error("Could not get default project type for project, "
					+ "project {} is not valid.", project);
		}
		
		return null;
	}

	/**
	 * Check is the project using the Inspector supported project type.
	 * 
	 * @param project the Eclipse project to check
	 * @return true, if the project uses the Inspector supported project type, else false
	 */
	public boolean isSupportedProject(IProject project) {
		// This is true as soon as any registered type's nature is present. Factories are not
		// consulted.
		if ((project != null) && project.isAccessible()) {
			for (String projectTypeId : projectTypeFactories.keySet()) {
				if (hasProjectType(project, projectTypeId)) {
					return true;
				}
			}
		} else {
			logger.info("Could not check if project type is supported, "
					+ "project {} is not valid.", project);
		}
		
		return false;
	}

	/**
	 * Sets the project type for the project to be used.
	 * 
	 * @param projectTypeId the project type id
	 * @param project the project which should have the project type
	 * @return true, if the project has the project type afterwards, else false
	 */
	public boolean addProjectTypeToProject(String projectTypeId, 
			IProject project) {
		
		if ((projectTypeId != null) && (project != null) && 
				project.isAccessible()) {
			
			try {
				// A nature that is already present counts as success. The project description is
				// not rewritten.
				if (project.hasNature(projectTypeId)) {
					logger.warn("Project type {} has already been set for "
							+ "project {}.", 
							projectTypeId, project.getName());
					
					return true;
				}
				
				IProjectDescription description = project.getDescription();
				String[] natures = description.getNatureIds();
				// The new nature is appended after the existing ones, e.g. [a, b] becomes [a, b,
				// id].
				String[] newNatures = new String[natures.length + 1];
				System.arraycopy(natures, 0, newNatures, 0, natures.length);
				newNatures[natures.length] = projectTypeId;
				description.setNatureIds(newNatures);
				project.setDescription(description, null);
				
				return true;
			} catch (CoreException e) {
				logger.error("Could not set the project nature:\n{}", 
						e.getMessage());
			}
		} else {
			logger.error("Could not set the project nature. The project type "
					+ "id or"
					+ "project cannot be null");
		}
		
		return false;
	}

	/**
	 * Sets the project type for the project to not be used.
	 * 
	 * @param projectTypeId the project type id
	 * @param project the project which should not have the project type
	 * @return true, if the project does not have the project type afterwards, else false
	 */
	public boolean removeProjectTypeFromProject(String projectTypeId, 
			IProject project) {
		
		if ((projectTypeId != null) && (project != null) && 
				project.isAccessible()) {
			
			try {
				// An absent nature counts as success, since the postcondition already holds.
				if (!project.hasNature(projectTypeId)) {
					logger.warn("Could not remove project type, the project "
							+ "type "
							+ "{} is not set for project {}.", 
							projectTypeId, project.getName());
					
					return true;
				}
				
				IProjectDescription description = project.getDescription();
				LinkedList<String> natureIds = 
						new LinkedList<String>(
								Arrays.asList(description.getNatureIds()));
				
				// Only the first occurrence of the ID is removed.
				natureIds.remove(projectTypeId);
				description.setNatureIds(natureIds.toArray(new String[0]));
				project.setDescription(description, null);
				
				return true;
			} catch (CoreException e) {
				logger.error("Could not remove the project nature:\n{}", 
						e.getMessage());
			}
		} else {
			logger.error("Could not remove the project nature. The project type "
								+ "id or "
								+ "project cannot be null");
		}
		
		return false;
	}
	
	@Override
	public void selectionChanged(IProject before, IProject current) {
		// Clearing the selection notifies nobody.
		if (current == null) {
			return;
		}
		
		// Only the types of the newly selected project are notified. They receive both the
		// previous and the current project.
		ProjectType[] projectTypes = getProjectTypesForProject(current);
		for (ProjectType projectType : projectTypes) {
			projectType.selected(before, current);
		}
	}

	@Override
	public void connectionSelected(Connection selection) {
		// The connection is forwarded only to the types of the currently selected project. Nothing
		// is sent without an accessible selected project or a non-null connection.
		IProject project = ProjectSelectionManager.getInstance().getSelectedProject();
		if ((project != null) && project.isAccessible() && (selection != null)) {
			ProjectType[] projectTypes = getProjectTypesForProject(project);
			for (ProjectType projectType : projectTypes) {
				projectType.connectionSelected(selection);
			}
		}
	}

	/**
	 * Gets the factories that support the platform configuration.
	 *
	 * @param platformConfiguration the platform configuration
	 * @return the factories
	 */
	public AbstractProjectTypeFactory[] getSupportedFactories(
			PlatformConfiguration platformConfiguration) {
		
		List<AbstractProjectTypeFactory> supportedFactories = 
				new ArrayList<AbstractProjectTypeFactory>();
		
		if (platformConfiguration != null) {
			for (AbstractProjectTypeFactory factory : 
					projectTypeFactories.values()) {
				// A factory qualifies only if it is enabled for this configuration and also
				// supports the configuration's platform.
				if (factory.isSupportEnabled(platformConfiguration) &&
						PlatformManager.getInstance().isSupportedPlatform(
								platformConfiguration.getPlatform(), factory)) {
					
					supportedFactories.add(factory);
				}
			}
		}
		
		return supportedFactories.toArray(new AbstractProjectTypeFactory[0]);	
	}
}
