package com.intel.core.ui.wizard.newProject;

import com.intel.core.example.IExample;
import com.intel.core.ui.wizard.AbstractLaunchWizardHandler;

import org.eclipse.jface.wizard.IWizard;

/**
 * A handler to launch the New Project Wizard based on a specific example
 * 
 */
public class LaunchNewExampleProjectWizardHandler extends
		AbstractLaunchWizardHandler {
	private IExample example = null;
	
	/**
	 * Constructor
	 * 
	 * @param example to use to launch wizard (can be null)
	 */
	public LaunchNewExampleProjectWizardHandler(IExample example) {
		this.example = example;
	}

	@Override
	protected IWizard getWizard() {
		// A new wizard is built on each call, carrying the example given at construction, which
		// may be null.
		return new NewExampleProjectWizard(example);
	}

}
