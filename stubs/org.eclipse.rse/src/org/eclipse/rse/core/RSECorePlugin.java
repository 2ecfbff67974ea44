// Part of the stand-in for the Eclipse Remote System Explorer API, which no registry serves, written from its callers.
package org.eclipse.rse.core;

import java.io.File;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.rse.core.model.ISystemRegistry;
import org.eclipse.rse.internal.core.model.CoreRegistry;
import org.eclipse.rse.internal.core.model.SystemRegistry;
import org.osgi.framework.BundleContext;

/** Bundle activator; owns the system type registry and the host registry. */
public class RSECorePlugin extends Plugin {

	public static final String PLUGIN_ID = "org.eclipse.rse"; //$NON-NLS-1$

	private static RSECorePlugin plugin;

	private final CoreRegistry coreRegistry = new CoreRegistry();
	private SystemRegistry systemRegistry;

	public RSECorePlugin() {
		plugin = this;
	}

	/** @return the activated plug-in; outside OSGi a plain instance is made on first use. */
	public static synchronized RSECorePlugin getDefault() {
		if (plugin == null) {
			new RSECorePlugin();
		}
		return plugin;
	}

	public static ISystemRegistry getTheSystemRegistry() {
		return getDefault().getSystemRegistry();
	}

	/** The host registry, loaded from the workspace state area when first asked for. */
	public synchronized ISystemRegistry getSystemRegistry() {
		if (systemRegistry == null) {
			systemRegistry = new SystemRegistry(coreRegistry, new File(stateDirectory(), "hosts.xml")); //$NON-NLS-1$
		}
		return systemRegistry;
	}

	public IRSECoreRegistry getCoreRegistry() {
		return coreRegistry;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		synchronized (this) {
			if (systemRegistry != null) {
				systemRegistry.disconnectAll();
			}
		}
		super.stop(context);
	}

	/** Workspace state area of this bundle; outside a running platform, the system property
	 *  org.eclipse.rse.stateLocation or ~/.rse-standin. */
	private File stateDirectory() {
		String override = System.getProperty("org.eclipse.rse.stateLocation"); //$NON-NLS-1$
		if (override != null) {
			return new File(override);
		}
		try {
			return getStateLocation().toFile();
		} catch (RuntimeException | LinkageError e) {
			return new File(System.getProperty("user.home"), ".rse-standin"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/** Logs to the platform log, or to stderr outside a running platform. */
	public static void log(int severity, String message, Throwable error) {
		try {
			ILog.of(getDefault().getBundle()).log(new Status(severity, PLUGIN_ID, message, error));
		} catch (RuntimeException | LinkageError e) {
			System.err.println((severity == IStatus.ERROR ? "ERROR " : "") + message); //$NON-NLS-1$ //$NON-NLS-2$
			if (error != null) {
				error.printStackTrace();
			}
		}
	}
}
