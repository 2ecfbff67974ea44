package com.intel.core.example.sample;

import com.intel.core.connection.RSEHelper;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.rse.ui.wizards.newconnection.ISystemNewConnectionWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The name and host address of a new connection to an example board.
 */
public class SampleConnectionPage extends WizardPage implements ISystemNewConnectionWizardPage {

	private Text name;
	private Text address;

	public SampleConnectionPage() {
		super("sampleConnection"); //$NON-NLS-1$
		setTitle("New connection to an example board");
		setDescription("Name the connection and enter the board's host address.");
		setPageComplete(false);
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		name = createField(composite, "Connection name:");
		address = createField(composite, "Host address (host or host:port):");
		setControl(composite);
	}

	private Text createField(Composite parent, String label) {
		new Label(parent, SWT.NONE).setText(label);
		Text text = new Text(parent, SWT.SINGLE | SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		text.addModifyListener(e -> validate());
		return text;
	}

	private void validate() {
		String error = null;
		if (getConnectionName().isEmpty()) {
			error = "Enter a connection name.";
		} else if (RSEHelper.isDuplicate(getConnectionName())) {
			error = "A connection with this name already exists.";
		} else if (!getAddress().matches("[\\w.-]+(:\\d{1,5})?")) { //$NON-NLS-1$
			error = "Enter the board's host name or IP address, optionally followed by :port.";
		}
		setErrorMessage(error);
		setPageComplete(error == null);
	}

	public String getConnectionName() {
		return name.getText().trim();
	}

	public String getAddress() {
		return address.getText().trim();
	}

	/** @return the address without its port */
	public String getHostName() {
		return getAddress().replaceFirst(":\\d+$", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** @return the SSH port given with the address, or null for the default */
	public String getPort() {
		int colon = getAddress().lastIndexOf(':');
		return (colon < 0) ? null : getAddress().substring(colon + 1);
	}
}
