package com.intel.core.ui.wizard.newProject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;

/**
 * This class provides all functionality common to all wizard custom pages.
 * All wizard pages provided by Core UI platform providers must extends this class.
 * 
 */
public abstract class AbstractWizardCustomPage extends WizardPage {
	
	/**
	 * The next wizard page
	 */
	private IWizardPage nextPage = null;
	
	/**
	 * Is this page disposed
	 */
	private boolean isDisposed = false;
	
	/**
	 * Constructor: Enables sub classes to define their own page
	 * label.
	 * 
	 * @param pageName Label of the page displayed on the top of the wizard page
	 */
	protected AbstractWizardCustomPage(String pageName) {
		super(pageName);
	}

	/**
	 * Called on dispose events
	 */
	public void dispose() {
		// The flag is set before super.dispose(), so isDisposed() is already true while the
		// controls are disposed.
		isDisposed = true;
		super.dispose();
	}

	/**
	 * Verify if this page is disposed
	 * 
	 * @return true if page is disposed otherwise false
	 */
	public boolean isDisposed() {
		return isDisposed;
	}

	/**
	 * Set the next wizard page to use;
	 * 
	 * @param p the value to set
	 */
	public void setNextPage(IWizardPage p) {
		// Null means no next page, so the page cannot flip forward.
		nextPage = p;
	}

	/**
	 * Returns the next wizard page;
	 * 
	 * @return the wizard page to display
	 */
	public IWizardPage getNextPage() {
		// Overrides WizardPage, so the wizard's own page order is not consulted for the next page.
		return nextPage;
	}
	
	/**
	 * Called when the user clicks finish. 
	 * 
	 * @param project to create
	 * @param monitor to use
	 * @return true by default
	 */
	public boolean performFinish(IProject project, IProgressMonitor monitor) {
		return true;
	}

}
