// Part of the stand-in for the Eclipse Remote System Explorer API, which no registry serves, written from its callers.
package org.eclipse.rse.ui.wizards.newconnection;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.rse.core.IRSESystemType;
import org.eclipse.rse.core.RSECorePlugin;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.core.model.ISystemRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/** The built-in wizard of a system type without a contributed one: connection name and host name. */
public class RSEDefaultNewConnectionWizard extends Wizard {

	private final IRSESystemType systemType;
	private final Page page;
	private IHost createdHost;

	public RSEDefaultNewConnectionWizard(IRSESystemType systemType) {
		this.systemType = systemType;
		page = new Page();
		setWindowTitle("New Connection"); //$NON-NLS-1$
	}

	@Override
	public void addPages() {
		addPage(page);
	}

	/** The host made by performFinish, else null. */
	public IHost getCreatedHost() {
		return createdHost;
	}

	@Override
	public boolean performFinish() {
		ISystemRegistry registry = RSECorePlugin.getTheSystemRegistry();
		try {
			// This page asks only for a connection name and a host name, so the description passed
			// here is always empty; the real Remote System Explorer new-connection page also lets
			// the user choose a profile and enter a description.
			IHost host = registry.createHost(systemType, page.name.getText().trim(), page.hostName.getText().trim(), ""); //$NON-NLS-1$
			registry.saveHost(host);
			createdHost = host;
			return true;
		} catch (RuntimeException e) {
			page.setErrorMessage(e.getMessage());
			return false;
		}
	}

	private class Page extends WizardPage implements ISystemNewConnectionWizardPage {
		Text name;
		Text hostName;

		Page() {
			super("newConnection"); //$NON-NLS-1$
			setTitle("New " + systemType.getLabel() + " connection"); //$NON-NLS-1$ //$NON-NLS-2$
			setDescription("Name the connection and give the host name or address of the remote system."); //$NON-NLS-1$
			setPageComplete(false);
		}

		@Override
		public void createControl(Composite parent) {
			Composite area = new Composite(parent, SWT.NONE);
			area.setLayout(new GridLayout(2, false));
			new Label(area, SWT.NONE).setText("Connection name:"); //$NON-NLS-1$
			name = new Text(area, SWT.SINGLE | SWT.BORDER);
			name.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			new Label(area, SWT.NONE).setText("Host name:"); //$NON-NLS-1$
			hostName = new Text(area, SWT.SINGLE | SWT.BORDER);
			hostName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			name.addModifyListener(e -> validate());
			hostName.addModifyListener(e -> validate());
			setControl(area);
		}

		private void validate() {
			String connection = name.getText().trim();
			ISystemRegistry registry = RSECorePlugin.getTheSystemRegistry();
			String error = null;
			if (connection.isEmpty()) {
				error = "Enter a connection name."; //$NON-NLS-1$
			} else if (registry.getHostAliasNames(registry.getSystemProfileManager().getDefaultPrivateSystemProfile())
					.contains(connection)) {
				error = "A connection with this name already exists."; //$NON-NLS-1$
			} else if (hostName.getText().trim().isEmpty()) {
				error = "Enter the host name."; //$NON-NLS-1$
			}
			setErrorMessage(error);
			setPageComplete(error == null);
		}
	}
}
