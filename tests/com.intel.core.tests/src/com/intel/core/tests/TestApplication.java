/*
 * Runs tests inside a live workbench. start blocks in createAndRunWorkbench. postStartup starts a
 * "tests" thread, which runs the tests and then asks the UI thread to close the workbench. When
 * the workbench closes, the call returns and start prints the counts and chooses the exit code.
 * The passed and failed counters are written by the tests thread and read by start only after the
 * workbench has closed.
 */
package com.intel.core.tests;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.ide.IDE;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Starts the workbench with every installed bundle, as a user's Eclipse does, then runs the public
 * void test* methods of each *Test class of this bundle off the UI thread (classes filtered by the
 * regex in com.intel.core.tests.filter), prints "N passed, N failed" and exits non-zero on a failure.
 */
public class TestApplication implements IApplication {
	private int passed;
	private int failed;

	@Override
	public Object start(IApplicationContext context) throws Exception {
		Display display = PlatformUI.createDisplay();
		try {
			int rc = PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
				@Override
				public void initialize(IWorkbenchConfigurer configurer) {
					IDE.registerAdapters();
				}

				@Override
				public String getInitialWindowPerspectiveId() {
					return "org.eclipse.ui.resourcePerspective";
				}

				@Override
				public void postStartup() {
					// Tests run off the UI thread so they can block in waitFor or syncExec while
					// the UI thread keeps dispatching events.
					new Thread(() -> {
						try {
							runTests();
						} finally {
							// Running this in finally makes the workbench close even if runTests
							// throws, which lets start return. The close is posted with asyncExec
							// because it must run on the UI thread.
							display.asyncExec(() -> PlatformUI.getWorkbench().close());
						}
					}, "tests").start();
				}

				@Override
				public void postShutdown() {
					try {
						// A failed save is only printed and does not change the exit code.
						ResourcesPlugin.getWorkspace().save(true, null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			System.out.println(passed + " passed, " + failed + " failed");
			// Three passes, no failures and RETURN_OK give EXIT_OK. A run that executes zero tests
			// returns 1, so a filter that matches nothing fails.
			return failed == 0 && passed > 0 && rc == PlatformUI.RETURN_OK ? IApplication.EXIT_OK : Integer.valueOf(1);
		} finally {
			display.dispose();
		}
	}

	private void runTests() {
		Bundle bundle = FrameworkUtil.getBundle(getClass());
		// The filter uses find, so a substring is enough: "Startup" selects
		// com.intel.core.tests.StartupTest.
		Pattern filter = Pattern.compile(System.getProperty("com.intel.core.tests.filter", ".*"));
		List<String> names = new ArrayList<String>();
		Enumeration<URL> entries = bundle.findEntries("/", "*Test.class", true);
		while (entries != null && entries.hasMoreElements()) {
			String path = entries.nextElement().getPath();
			// For example, "/com/intel/core/tests/StartupTest.class" becomes
			// "com.intel.core.tests.StartupTest".
			names.add(path.substring(1, path.length() - ".class".length()).replace('/', '.'));
		}
		Collections.sort(names);
		for (String name : names) {
			if (!filter.matcher(name).find()) {
				continue;
			}
			try {
				Class<?> testClass = bundle.loadClass(name);
				List<Method> methods = new ArrayList<Method>();
				for (Method method : testClass.getMethods()) {
					// getMethods yields only public methods, including inherited ones. Methods
					// with parameters and static methods are excluded.
					if (method.getName().startsWith("test") && method.getParameterCount() == 0
							&& !Modifier.isStatic(method.getModifiers())) {
						methods.add(method);
					}
				}
				// Sorting by name makes the run order deterministic, since getMethods has no
				// defined order.
				methods.sort((a, b) -> a.getName().compareTo(b.getName()));
				for (Method method : methods) {
					run(testClass, method);
				}
			} catch (Throwable e) {
				// A class that fails to load counts as one failure, and none of its methods run.
				failed++;
				System.out.println("  FAIL " + name + ": " + e);
			}
		}
	}

	private void run(Class<?> testClass, Method method) {
		String name = testClass.getSimpleName() + "." + method.getName();
		try {
			// Each test method gets a fresh instance from the public no-argument constructor, so
			// tests share no instance state.
			method.invoke(testClass.getConstructor().newInstance());
			passed++;
			System.out.println("  PASS " + name);
		} catch (Throwable t) {
			// Unwrapping InvocationTargetException reports the test's own exception instead of the
			// reflection wrapper.
			Throwable cause = t instanceof InvocationTargetException ? t.getCause() : t;
			failed++;
			System.out.println("  FAIL " + name + ": " + cause);
			cause.printStackTrace(System.out);
		}
	}

	@Override
	public void stop() {
	}
}
