package com.intel.core.example.sample;

import com.intel.core.platform.xml.AbstractXMLPlatform;
import com.intel.core.ui.platform.ConfigurationEditor;
import com.intel.core.ui.platform.ConfigurationEditorViewer;

import org.w3c.dom.Element;

/**
 * An example board read from a *.platform file.
 */
public class SamplePlatform extends AbstractXMLPlatform {

	public SamplePlatform(Element root) {
		parse(root);
	}

	@Override
	public ConfigurationEditor createConfigurationEditor(ConfigurationEditorViewer viewer) {
		return new SampleConfigurationEditor(viewer, this);
	}
}
