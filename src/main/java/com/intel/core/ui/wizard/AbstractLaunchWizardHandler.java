package com.intel.core.ui.wizard;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

/**
 * Command handler that opens a wizard in a modal dialog.
 */
public abstract class AbstractLaunchWizardHandler extends AbstractHandler {

	/**
	 * @return the wizard to open.
	 */
	protected abstract IWizard getWizard();

	@Override
	public Object execute(ExecutionEvent event) {
		startWizard();
		return null;
	}

	/**
	 * Opens the wizard on the active shell and returns when it is closed.
	 */
	public void startWizard() {
		WizardDialog dialog = new WizardDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), getWizard());
		dialog.open();
	}
}
