package com.intel.core.example.sample;

import com.intel.core.launch.LaunchListener;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Starts with the first class loaded from this bundle (lazy activation), which is at the latest
 * when com.intel.core's managers create the contributed factories at startup, or when a project
 * nature or the launch delegate of this bundle is created. Registers the sub-launch listener of
 * the example project type.
 */
public class Activator implements BundleActivator {

	public static final String PLUGIN_ID = "com.intel.core.example"; //$NON-NLS-1$

	private final SampleSubLaunchListener subLaunchListener = new SampleSubLaunchListener();

	@Override
	public void start(BundleContext context) {
		LaunchListener.getInstance().registerSubLaunch(SampleProjectTypeFactory.PROJECT_TYPE_ID, subLaunchListener);
	}

	@Override
	public void stop(BundleContext context) {
		LaunchListener.getInstance().unRegisterSubLaunch(subLaunchListener);
	}

	/**
	 * @param path a folder of this bundle, e.g. "platforms/"
	 * @return the folder on disk (Equinox extracts a folder of a jar with its content), or null
	 */
	public static File getBundleFolder(String path) {
		Bundle bundle = FrameworkUtil.getBundle(Activator.class);
		URL entry = (bundle == null) ? null : bundle.getEntry(path);
		if (entry == null) {
			return null;
		}
		try {
			return new File(FileLocator.toFileURL(entry).getPath());
		} catch (IOException e) {
			return null;
		}
	}
}
