package com.intel.core;

import com.intel.core.connection.ConnectionManager;
import com.intel.core.connection.ConnectionSelectionManager;
import com.intel.core.example.ExampleManager;
import com.intel.core.platform.PlatformManager;
import com.intel.core.project.ProjectManager;
import com.intel.core.project.ProjectSelectionManager;

import org.eclipse.ui.IStartup;

/**
 * This class ensures that all manager are called early.
 *
 */
public class StartupManager implements IStartup {

	/**
	 * Starts the instances of the manager in order to execute them
	 * at startup of Eclipse
	 */
	@Override
	public void earlyStartup() {
		// Only the side effect of creating each singleton matters, and the instances are
		// discarded. ConnectionManager, for example, registers its RSE listener and loads the
		// existing hosts when it is constructed.
		PlatformManager.getInstance();
		ConnectionManager.getInstance();
        ProjectManager.getInstance();
        ProjectSelectionManager.getInstance();
        ConnectionSelectionManager.getInstance();
		ExampleManager.getInstance();
	}
}
