/*
 * Wizard registry for this plugin's projectWizard extension point, held as a lazily created
 * singleton. The constructor walks the whole category tree and passes each workbench wizard
 * element to checkWizard. checkWizard only logs problems; its result is ignored, so wizards that
 * fail stay in the registry. doInitialize registers with the workbench extension tracker and loads
 * the elements through a WizardsRegistryReader. That reader's category lookup searches nested
 * categories depth first.
 */
package com.intel.core.project;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.dynamichelpers.ExtensionTracker;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.dialogs.WizardCollectionElement;
import org.eclipse.ui.internal.dialogs.WorkbenchWizardElement;
import org.eclipse.ui.internal.registry.WizardsRegistryReader;
import org.eclipse.ui.internal.wizards.AbstractExtensionWizardRegistry;
import org.eclipse.ui.wizards.IWizardCategory;
import org.eclipse.ui.wizards.IWizardDescriptor;

public class ProjectWizardRegistryReader extends AbstractExtensionWizardRegistry {
	private Logger logger = LogManager.getLogger("com.intel.core");
	/**
	 * Attribute in each wizard's configuration element naming the project type it creates;
	 * checkWizard requires it.
	 */
	public final static String PROJECT_TYPE_ID_ATTR_KEY = "projectTypeId";
	private static ProjectWizardRegistryReader instance;
	
	/**
	 * Created on first call, so every wizard is read and checked at that moment.
	 */
	public static ProjectWizardRegistryReader getInstance() {
		if(instance == null) {
			instance = new ProjectWizardRegistryReader();
		}
		return instance;
	}
	
	/**
	 * Returns the root category of the registry.
	 */
	public IWizardCategory getFirstCategory(){
		return getRootCategory();
	}
	
	/**
	 * createWizard is tried before any other check, so a wizard is instantiated even if it later
	 * fails. The checks then run in order (description, category, label, projectTypeId, pages,
	 * creatable) and the first failure returns false.
	 */
	private boolean checkWizard(WorkbenchWizardElement wizard) {
		if (wizard == null || wizard.getId() == null) {
			logger.error("Failed to parse wizard, the wizard id cannot be null");
			return false;
		} else {
			String projectTypeId = wizard.getConfigurationElement().getAttribute(PROJECT_TYPE_ID_ATTR_KEY);
			boolean canCreateWizard = false;
			try {
				if(wizard.createWizard() != null) {
					canCreateWizard = true;
				}
			} catch(Exception e) {
				logger.error("Failed create wizard {}:\n{}", wizard.getId(), e.getMessage());
			}

			if(wizard.getDescription() == null) {
				logger.error("Failed to parse wizard {}, the description cannot be null", wizard.getId());
				return false; 
			}
			if(wizard.getCategory() == null) {
				logger.error("Failed to parse wizard {}, the category cannot be null", wizard.getId());
				return false;
			}
			if(wizard.getLabel() == null) {
				logger.error("Failed to parse wizard {}, the label cannot be null", wizard.getId());
				return false;
			}
			if(projectTypeId == null) {
				logger.error("Failed to parse wizard {}, the project id cannot be null", wizard.getId());
				return false;
			}
			if(!wizard.hasPages()) {
				logger.error("Failed to parse wizard {}, the wizard does not have pages", wizard.getId());
				return false;
			}
			if(!canCreateWizard) {
				logger.error("Failed to parse wizard {}, the wizard could not be created", wizard.getId());
				return false;
			}

			logger.info("Found projectTypeWizard: id=" + wizard.getId() + " for type=" + projectTypeId);
			return true;
		}
	}

	private ProjectWizardRegistryReader() {
		// The root collection is wrapped in a one-element array so readAllWizards can recurse the
		// same way at every level.
		readAllWizards(new WizardCollectionElement[] { getWizardElements() });
	}
	
	/**
	 * Depth first: a category's wizards are checked before its subcategories. Null arrays and null
	 * elements are skipped.
	 */
	private void readAllWizards(WizardCollectionElement[] collectionElements) {
		if (collectionElements != null) {
			for (WizardCollectionElement collectionElement : collectionElements) {
				if (collectionElement != null) {
					for (IWizardDescriptor wizard : collectionElement.getWizards()) {
						if (wizard instanceof WorkbenchWizardElement) {
							checkWizard((WorkbenchWizardElement) wizard);
						}
					}
					readAllWizards(collectionElement.getCollectionElements());
				}
			}
		}
	}
	
	@Override
	public String getExtensionPoint() {
		return "projectWizard";
	}

	@Override
	public String getPlugin() {
		return "com.intel.core";
	}
    /**
     * Looks up the extension point from the namespace and ID returned by the two methods above.
     */
    private IExtensionPoint getExtensionPointFilter() {
        return Platform.getExtensionRegistry().getExtensionPoint(getPlugin(), getExtensionPoint());
    }
    
    @Override
    protected void doInitialize() {
    	// Registers this registry with the workbench extension tracker for changes to this
    	// extension point.
    	PlatformUI.getWorkbench().getExtensionTracker().registerHandler(this, 
    			ExtensionTracker.createExtensionPointFilter(getExtensionPointFilter()));   
    	
    	WizardsRegistryReader reader = new WizardsRegistryReader(getPlugin(), getExtensionPoint()) {
			@Override
			protected WizardCollectionElement getChildWithID(WizardCollectionElement parent, String id) {
    			for(Object child : parent.getChildren()) {
    				if(child instanceof WizardCollectionElement) {
    					WizardCollectionElement wizardCollection = (WizardCollectionElement) child;
    					if(wizardCollection.getId().equals(id)) {
    						return wizardCollection;
    					} else {
    						wizardCollection = getChildWithID(wizardCollection, id);
    						if(wizardCollection != null) {
    							return wizardCollection;
    						}
    					}
    				}
    			}
				return null;
			}
    	};
    	// Replaces the registry's elements with the tree the custom reader built.
    	setWizardElements(reader.getWizardElements());
    }
}
