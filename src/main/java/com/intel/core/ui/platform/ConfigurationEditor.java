package com.intel.core.ui.platform;

import com.intel.core.platform.IPlatform;
import com.intel.core.platform.PlatformConfiguration;

import java.util.Map;

import org.eclipse.swt.widgets.Composite;

/**
 * Extend this in order to provide custom editor in the {@link ConfigurationEditorViewer} for
 * platform specific options.
 */
abstract public class ConfigurationEditor {
	/**
	 * May be null; every helper that forwards to the viewer then does nothing.
	 */
	private final ConfigurationEditorViewer viewer;
	/**
	 * Returned by getPlatform; the viewer pairs it with getCurrentConfiguration to build the saved
	 * PlatformConfiguration, and returns null when this is null.
	 */
	private final IPlatform platform;

	/**
	 * Instantiate a new editor for the configuration.
	 *
	 * @param viewer The viewer that will display the editor.
	 * @param platform The platform to which this editor belongs to
	 */
	public ConfigurationEditor(ConfigurationEditorViewer viewer, IPlatform platform) {
		this.viewer = viewer;
		this.platform = platform;
	}

	/** Return corresponding viewer. */
	protected ConfigurationEditorViewer getViewer() {
		return viewer;
	}

	/** Return corresponding platform. */
	public IPlatform getPlatform() {
		return platform;
	}

	/** Display information message. */
	protected void setMessage(final String newMessage) {
		if (viewer != null) {
			viewer.setMessage(newMessage);
		}
	}

	/** Display error message. */
	protected void setErrorMessage(final String newMessage) {
		if (viewer != null) {
			viewer.setErrorMessage(newMessage);
		}
	}

	/** Update the status of parent UI component. */
	public void validatePage() {
		if (viewer != null) {
			viewer.validatePage();
		}
	}

	/**
	 * Return whether the content of the edit box is valid.
	 *
	 * @return True is yes, false otherwise.
	 */
	public abstract boolean isValid();

	/**
	 * Forces validation on the current content.
	 */
	public abstract void validateContent();

	/**
	 * Update the widget by parsing an existing {@link PlatformConfiguration}. This is called when
	 * the selected platform changes. Initial data may be ignored if they do not belong to the
	 * corresponding platform.
	 *
	 * @param configuration The configuration to load.
	 */
	public abstract void loadConfiguration(PlatformConfiguration configuration);

	/**
	 * Return the current configuration as a {@link Map} object.
	 *
	 * @return The collected configuration.
	 */
	public abstract Map<String, String> getCurrentConfiguration();

	/**
	 * Create underlying control by attaching it to the supplied parent component.
	 *
	 * @param parent The parent component.
	 */
	public abstract void createControl(final Composite parent);
}
