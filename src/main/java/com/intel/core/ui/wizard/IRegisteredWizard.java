package com.intel.core.ui.wizard;

/**
 * An interface that must be implemented if a wizard uses pages that want to display the wizard image.
 *
 */
public interface IRegisteredWizard {
	/**
	 * The id is looked up in the workbench wizard registries; null skips the lookup.
	 */
	String getWizardId();
}
