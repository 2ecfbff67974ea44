package com.intel.core.ui.wizard.newProject;

import com.intel.core.ui.wizard.AbstractLaunchWizardHandler;

import org.eclipse.jface.wizard.IWizard;

/**
 * A handler to launch the New Project Wizard
 * 
 */
public class LaunchNewProjectWizardHandler extends
		AbstractLaunchWizardHandler {

	@Override
	protected IWizard getWizard() {
		// A new wizard is returned on each call.
		return new NewProjectWizard();
	}
}
