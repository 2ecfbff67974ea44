package com.intel.core.ui.platform;

import com.intel.core.platform.IPlatform;
import com.intel.core.platform.PlatformConfiguration;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Dedicated viewer for editing a platform configuration. It displays the dedicated editor
 * provided by the selected platform, if any. The {@link ConfigurationEditor} may reside in any
 * parent page component.
 */
public class ConfigurationEditorViewer extends Composite {

	/**
	 * Simple listener for handling UI updates.
	 */
	public interface IUpdateListener {
		/**
		 * Use this to propagate an information message.
		 *
		 * @param message The message to be displayed.
		 */
		void updateMessage(String message);

		/**
		 * Use this to propagate an error message.
		 *
		 * @param message The message to be displayed.
		 */
		void updateErrorMessage(String message);

		/**
		 * Use this to validate parent UI page.
		 */
		void validatePage();
	}

	/**
	 * Platform and configuration are only stored by their setters; nothing on screen changes until
	 * refresh runs.
	 */
	private IPlatform platform = null;
	private PlatformConfiguration configuration = null;
	/**
	 * Null until refresh gets an editor from the platform; while null, isValid reports false and
	 * getCurrentConfiguration returns null.
	 */
	private ConfigurationEditor editor = null;
	private final IUpdateListener listener;

	/**
	 * Instantiate a new generic editor for the configuration.
	 *
	 * @param parent The parent composite component from where we are created.
	 * @param listener The listener through UI can be updated.
	 */
	public ConfigurationEditorViewer(final Composite parent, final IUpdateListener listener) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		this.listener = listener;
	}

	/** Display information message. */
	protected void setMessage(final String newMessage) {
		if (this.listener != null) {
			this.listener.updateMessage(newMessage);
		}
	}

	/** Display error message. */
	protected void setErrorMessage(final String newMessage) {
		if (listener != null) {
			listener.updateErrorMessage(newMessage);
		}
	}

	/**
	 * Update the status of parent UI component.
	 */
	protected void validatePage() {
		if (listener != null) {
			listener.validatePage();
		}
	}

	/**
	 * Return whether the content of the edit box is valid.
	 *
	 * @return True is yes, false otherwise.
	 */
	public boolean isValid() {
		if (editor != null) {
			return editor.isValid();
		}
		// No editor means the content cannot be valid.
		return false;
	}

	/**
	 * Forces validation on the current content.
	 */
	public void validateContent() {
		if (editor != null) {
			editor.validateContent();
		}
	}

	/**
	 * Set the corresponding platform. Call {@link #refresh()} to update the viewer
	 * content for the new platform.
	 *
	 * @param newPlatform The platform for which this viewer is built for.
	 */
	public void setPlatform(final IPlatform newPlatform) {
		platform = newPlatform;
	}

	/**
	 * Update the widget by parsing an existing {@link PlatformConfiguration}. This is called when
	 * the selected platform changes. Initial data may be ignored if they do not belong to the
	 * corresponding platform.
	 *
	 * @param newPlatformConfiguration The configuration to load.
	 */
	public void setPlatformConfiguration(final PlatformConfiguration newPlatformConfiguration) {
		configuration = newPlatformConfiguration;
	}

	/**
	 * Return the current configuration collected from the editor.
	 *
	 * @return The collected configuration, or null if not available.
	 */
	public PlatformConfiguration getCurrentConfiguration() {
		if (editor != null) {
			IPlatform editorPlatform = editor.getPlatform();
			Map<String, String> currentConfiguration = editor.getCurrentConfiguration();

			// Both a platform and a map are required; an editor that returns a null map makes this
			// return null.
			if ((editorPlatform != null) && (currentConfiguration != null)) {
				return new PlatformConfiguration(editorPlatform, currentConfiguration);
			}
		}

		return null;
	}

	/**
	 * Create the viewer content. This has to be called when {@link #setPlatform} is called.
	 */
	public void refresh() {
		// Old editor controls are disposed first so only the new platform's editor is shown.
		for (Control child : this.getChildren()) {
			child.dispose();
		}
		editor = null;

		if (platform != null) {
			// Correctly parse the current configuration and update the UI.
			editor = platform.createConfigurationEditor(this);

			// Load the current configuration into editor ...
			if (editor != null) {

				editor.createControl(this);

				// The stored configuration is passed to the editor only when it belongs to this
				// same platform.
				if ((configuration != null) && platform.equals(configuration.getPlatform())) {
					editor.loadConfiguration(configuration);
				}

				// Validating after loading reports on the loaded values rather than on the freshly
				// created controls.
				editor.validateContent();

				// The parent is relaid out because the new controls change this viewer's size.
				getParent().layout(true, true);
			}
		}
	}

}
