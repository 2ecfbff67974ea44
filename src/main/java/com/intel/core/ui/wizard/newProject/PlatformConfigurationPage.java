/*
 * Hosts a ConfigurationEditorViewer on a wizard page. The viewer reports validation and messages
 * back through a listener that forwards them to the page's own validation and message area. When
 * the page is reloaded it takes the platform selected in the wizard and re-applies the viewer's
 * current configuration. The page counts as complete, and returns a configuration, only while the
 * viewer reports it is valid.
 */
package com.intel.core.ui.wizard.newProject;

import com.intel.core.platform.PlatformConfiguration;
import com.intel.core.ui.platform.ConfigurationEditorViewer;
import com.intel.core.ui.wizard.ProjectWizardPage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class PlatformConfigurationPage extends ProjectWizardPage {

	private static final String PAGE_NAME = "Select a platform configuration";

	private ConfigurationEditorViewer configurationViewer = null;

	/**
	 * Built at field initialization so that it already exists when createControl hands it to the
	 * viewer.
	 */
	private final ConfigurationEditorViewer.IUpdateListener updateListener = new ConfigurationEditorViewer.IUpdateListener() {

		@Override
		public void validatePage() {
			PlatformConfigurationPage.this.validatePage();
		}

		@Override
		public void updateMessage(String message) {
			PlatformConfigurationPage.this.setMessage(message);
		}

		@Override
		public void updateErrorMessage(String message) {
			PlatformConfigurationPage.this.setErrorMessage(message);
		}

	};

	public PlatformConfigurationPage() {
		super(PAGE_NAME);
	}

	@Override
	protected void reloadPage(NewProjectWizard wizard) {
		// Uses configurationViewer without a null check, so createControl must have run first.
		configurationViewer.setPlatform(wizard.getPlatform());
		// Re-applies the current configuration after the platform has been switched.
		configurationViewer.setPlatformConfiguration(configurationViewer.getCurrentConfiguration());
		configurationViewer.refresh();

		// Lets the dialog resize to fit the refreshed viewer.
		wizard.updatePageSize();
	}

	@Override
	public void createControl(Composite parent) {
		initializeDialogUnits(parent);

		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL));
		container.setFont(parent.getFont());

		configurationViewer = new ConfigurationEditorViewer(container, updateListener);
		configurationViewer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		setControl(container);
		validatePage();
	}

	/**
	 * The page is complete only while the viewer's editor reports a valid configuration.
	 */
	@Override
	protected boolean checkPage() {
		return configurationViewer != null && configurationViewer.isValid();
	}

	public PlatformConfiguration getPlatformConfiguration() {
		// Returns null before the controls exist or while the configuration is invalid.
		if (configurationViewer != null && configurationViewer.isValid()) {
			return configurationViewer.getCurrentConfiguration();
		}
		return null;
	}

}
