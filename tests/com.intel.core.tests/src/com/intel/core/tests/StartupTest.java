/*
 * Checks that startup created a static "instance" for each of six manager classes and for
 * LaunchListener, and that this exact LaunchListener object is among the debug launch manager's
 * listeners. All state is read reflectively through TestSupport.field. Each manager may not exist
 * yet when the test starts, so each is polled for up to 30 seconds.
 */
package com.intel.core.tests;

import static com.intel.core.tests.TestSupport.check;
import static com.intel.core.tests.TestSupport.field;
import static com.intel.core.tests.TestSupport.waitFor;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.debug.core.DebugPlugin;

import com.intel.core.connection.ConnectionManager;
import com.intel.core.connection.ConnectionSelectionManager;
import com.intel.core.example.ExampleManager;
import com.intel.core.launch.LaunchListener;
import com.intel.core.platform.PlatformManager;
import com.intel.core.project.ProjectManager;
import com.intel.core.project.ProjectSelectionManager;

/** Eclipse's startup extension made the managers and the activator registered LaunchListener. */
public class StartupTest {

	public void testStartupCreatesManagersAndRegistersLaunchListener() throws Exception {
		Class<?>[] managers = { PlatformManager.class, ConnectionManager.class, ProjectManager.class,
				ProjectSelectionManager.class, ConnectionSelectionManager.class, ExampleManager.class };
		for (Class<?> manager : managers) {
			check(waitFor(() -> {
				try {
					// A missing field makes field throw; the exception is treated as "not created
					// yet", so polling goes on until the timeout.
					return field(manager, "instance") != null;
				} catch (Exception e) {
					return false;
				}
			}, 30000), manager.getSimpleName() + " was not created at startup");
		}
		Object launchListener = field(LaunchListener.class, "instance");
		check(launchListener != null, "LaunchListener was not created");
		// This reads the launch manager's internal listener list directly, because its public API
		// offers no membership query.
		ListenerList<?> listeners = (ListenerList<?>) field(DebugPlugin.getDefault().getLaunchManager(), "fListeners");
		boolean registered = false;
		for (Object listener : listeners) {
			// Reference identity is used on purpose: an equal but different listener object does
			// not count.
			registered |= listener == launchListener;
		}
		check(registered, "LaunchListener is not a listener of the launch manager");
	}
}
