package com.intel.core.example.sample;

import com.intel.core.platform.IPlatform;
import com.intel.core.platform.xml.AbstractXMLPlatformFileFactory;

import java.io.File;

import org.w3c.dom.Element;

/**
 * Reads the example boards from the *.platform files of this bundle's platforms/ folder.
 */
public class SamplePlatformFactory extends AbstractXMLPlatformFileFactory {

	@Override
	protected File[] getPlatformDirectories() {
		// Called from the super constructor: use no field of this class here.
		return new File[] { Activator.getBundleFolder("platforms/") }; //$NON-NLS-1$
	}

	@Override
	protected IPlatform createPlatform(Element root) {
		return new SamplePlatform(root);
	}
}
