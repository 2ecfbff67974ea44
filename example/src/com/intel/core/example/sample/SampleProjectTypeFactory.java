/*
 * Describes the example shell project type to the core's project framework: its id, which
 * SampleProjectType also returns, its name, description and preferred perspective, and which
 * platforms, connections and examples it accepts. The support checks build on each other:
 * isSupportEnabled needs a non-null configuration whose platform is a SamplePlatform.
 * supportsExampleProjectCreation adds that the example is a SampleExample that itself supports
 * that platform. Each call to the two factory methods creates a new configuration editor or
 * project creator.
 */
package com.intel.core.example.sample;

import com.intel.core.connection.Connection;
import com.intel.core.example.IExample;
import com.intel.core.example.IExampleProvider;
import com.intel.core.platform.IPlatform;
import com.intel.core.platform.PlatformConfiguration;
import com.intel.core.project.AbstractProjectCreator;
import com.intel.core.project.AbstractProjectTypeFactory;
import com.intel.core.ui.platform.ConfigurationEditor;
import com.intel.core.ui.platform.ConfigurationEditorViewer;

/**
 * The example project type: shell projects whose main.sh runs on an example board over SSH.
 */
public class SampleProjectTypeFactory extends AbstractProjectTypeFactory {

	/** The project type id, which is also the id of its nature (plugin.xml, extension "projectType"). */
	public static final String PROJECT_TYPE_ID = "com.intel.core.example.projectType"; //$NON-NLS-1$

	@Override
	public String getProjectTypeId() {
		return PROJECT_TYPE_ID;
	}

	@Override
	public String getProjectTypeName() {
		return "Example Shell Project";
	}

	@Override
	public String getProjectTypeDescription() {
		return "A shell script project (main.sh) that is uploaded to the board and run there over SSH.";
	}

	@Override
	public String getPreferredPerspectiveId() {
		return "org.eclipse.ui.resourcePerspective"; //$NON-NLS-1$
	}

	@Override
	public boolean supports(IPlatform platform) {
		return platform instanceof SamplePlatform;
	}

	@Override
	public boolean supports(Connection connection) {
		return connection instanceof SampleConnection;
	}

	@Override
	public boolean isSupportEnabled(PlatformConfiguration configuration) {
		// A null configuration gives false before getPlatform is called, so callers may pass null.
		return (configuration != null) && supports(configuration.getPlatform());
	}

	@Override
	public boolean supportsExample(IExampleProvider provider, IExample example) {
		return example instanceof SampleExample;
	}

	@Override
	public boolean supportsExampleProjectCreation(IExampleProvider provider, IExample example,
			PlatformConfiguration platformConfiguration) {
		// The order of the terms matters: isSupportEnabled rejects a null configuration before the
		// last term calls platformConfiguration.getPlatform(). For example, a SampleExample with a
		// null configuration gives false instead of throwing.
		return supportsExample(provider, example) && isSupportEnabled(platformConfiguration)
				&& example.supportsPlatform(platformConfiguration.getPlatform());
	}

	@Override
	public ConfigurationEditor createConfigurationEditor(ConfigurationEditorViewer viewer, IPlatform platform) {
		return new SampleConfigurationEditor(viewer, platform);
	}

	@Override
	public AbstractProjectCreator createProjectCreator() {
		return new SampleProjectCreator();
	}
}
