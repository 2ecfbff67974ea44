/*
 * Runs real launches of sample-type projects against the local sshd through DebugUITools, as the
 * Run and Debug menus do, and checks what LaunchListener records. The checks cover the connection
 * written into the configuration, console output from the board and sub-launch events. They also
 * cover which project a configuration maps to, the cancelling of launches without a selected
 * connection, and the ending of an earlier launch of the same project on the same connection. Each
 * launch started through launch() is kept in launched, so the last test can wait for and remove
 * them. Error boxes of cancelled launches are native and are dismissed with key presses through
 * xdotool.
 */
package com.intel.core.tests;

import static com.intel.core.tests.TestSupport.check;
import static com.intel.core.tests.TestSupport.checkEquals;
import static com.intel.core.tests.TestSupport.field;
import static com.intel.core.tests.TestSupport.ui;
import static com.intel.core.tests.TestSupport.waitFor;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.rse.core.events.ISystemModelChangeEvents;
import org.eclipse.rse.core.events.SystemModelChangeEvent;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.TextConsole;

import com.intel.core.connection.Connection;
import com.intel.core.connection.ConnectionManager;
import com.intel.core.connection.ConnectionSelectionManager;
import com.intel.core.connection.RSEHelper;
import com.intel.core.connection.rse.model.ConnectionResource;
import com.intel.core.example.sample.SampleConnectionTypeFactory;
import com.intel.core.example.sample.SampleLaunchDelegate;
import com.intel.core.example.sample.SampleProjectTypeFactory;
import com.intel.core.example.sample.SampleSubLaunchListener;
import com.intel.core.launch.ILaunchConfigurationConstants;
import com.intel.core.launch.ISubLaunchListener;
import com.intel.core.launch.LaunchListener;
import com.intel.core.project.ProjectManager;

/** Launches of example projects, tracked by LaunchListener, run on the local sshd. */
public class LaunchTest {
	private final ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
	/**
	 * Launches started by launch(), in order; only the last test drains this list, waiting for
	 * each launch to end and removing it from the launch manager.
	 */
	private final List<ILaunch> launched = new ArrayList<ILaunch>();

	/**
	 * The script prints answer 42 through shell arithmetic, so finding that text in the console
	 * proves the script ran on the board and was not merely echoed.
	 */
	public void testLaunchRunsOnSelectedConnectionAndTellsSubLaunchListener() throws Exception {
		Connection board = connection("launch board 1");
		IProject project = project("launchHello", "echo \"answer $((6*7))\"");
		ConnectionSelectionManager.getInstance().setSelectedConnection(board, project);
		ILaunch launch = launch(config(project, ""), ILaunchManager.RUN_MODE);
		check(waitFor(launch::isTerminated, 60000), "the launch did not end");
		ILaunchConfiguration config = launch.getLaunchConfiguration();
		checkEquals(board.getName(), config.getAttribute(ILaunchConfigurationConstants.ATTR_LAUNCHED_CONNECTION, ""), "launched connection");
		checkEquals(board.getName(), config.getAttribute("org.eclipse.debug.core.REMOTE_TCP", ""), "CDT remote connection");
		check(waitFor(() -> console(launch).contains("answer 42"), 20000), "no output from the board: " + console(launch));
		// Removing the launch raises the removed event, after which the sample sub-launch
		// listener's recorded events must read added, one or more changed, then removed.
		manager.removeLaunch(launch);
		String events = launch.getAttribute(SampleSubLaunchListener.ATTR_SUB_LAUNCH_EVENTS);
		check(events != null && events.matches("added( changed)+ removed"), "sub-launch events: " + events);
	}

	/**
	 * launchPlain has no project type, so no connection is supported and the box asks to create
	 * one. launchUnselected has the sample type but no selected connection, so the box asks to
	 * select one. A launch may show several boxes, and every one must carry the expected text.
	 */
	public void testLaunchWithoutSelectedConnectionIsCancelled() throws Exception {
		connection("launch board 1");
		IProject plain = ResourcesPlugin.getWorkspace().getRoot().getProject("launchPlain");
		if (!plain.exists()) {
			plain.create(null);
			plain.open(null);
		}
		// a project whose type supports no existing connection, then one whose type supports some
		String create = "Could not launch project: No supported connection found to launch the project launchPlain.\nPlease create a supported connection before launching the project.";
		List<String> boxes = cancelledLaunchBoxes(plain);
		check(!boxes.isEmpty() && boxes.stream().allMatch(create::equals), "error boxes without supported connections: " + boxes);
		String select = "Could not launch project: No supported connection found to launch the project launchUnselected.\nPlease select a supported connection before launching the project.";
		boxes = cancelledLaunchBoxes(project("launchUnselected", "echo x"));
		check(!boxes.isEmpty() && boxes.stream().allMatch(select::equals), "error boxes with supported connections: " + boxes);
	}

	/**
	 * Builds a configuration stored in fileProject and checks the project LaunchListener finds for
	 * it: the CDT project attribute wins over the JDT one, which wins over the project holding the
	 * configuration file.
	 */
	public void testProjectLookupOrder() throws Exception {
		ILaunchConfigurationWorkingCopy copy = manager.getLaunchConfigurationType(SampleLaunchDelegate.LAUNCH_TYPE_ID)
				.newInstance(ResourcesPlugin.getWorkspace().getRoot().getProject("fileProject"), "lookup");
		ILaunch launch = new Launch(copy, ILaunchManager.RUN_MODE, null);
		LaunchListener listener = LaunchListener.getInstance();
		checkEquals("fileProject", listener.getProject(launch).getName(), "project of the configuration file");
		// Attributes are set on the working copy that the launch wraps, so each change is seen by
		// the next getProject call.
		copy.setAttribute("org.eclipse.jdt.launching.PROJECT_ATTR", "jdtProject");
		checkEquals("jdtProject", listener.getProject(launch).getName(), "JDT project before the file's");
		copy.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", "cdtProject");
		checkEquals("cdtProject", listener.getProject(launch).getName(), "CDT project before the JDT one");
	}

	/**
	 * Starts a debug launch of launchWait on board 1, a run launch of it on board 2, and a run
	 * launch of launchWaitOther on board 1. A new run launch of launchWait on board 1 must then
	 * end only the first launch. A second sub-launch listener for the sample nature must be
	 * refused.
	 */
	public void testSecondLaunchOnSameProjectAndConnectionEndsTheFirst() throws Exception {
		// the scripts wait on the board until the stop file is there (at most 20 s)
		String stop = "launchtest-" + System.nanoTime() + ".stop";
		// The loop looks for the stop file every 0.1 s up to 200 times, about 20 s, so the
		// launches keep running until the finally block uploads the file.
		String script = "i=0; while [ $i -lt 200 ] && [ ! -f /tmp/" + stop + " ]; do sleep 0.1; i=$((i+1)); done";
		Connection one = connection("launch board 1");
		Connection two = connection("launch board 2");
		IProject project = project("launchWait", script);
		IProject other = project("launchWaitOther", script);
		ConnectionSelectionManager.getInstance().setSelectedConnection(one, project);
		ConnectionSelectionManager.getInstance().setSelectedConnection(one, other);
		List<String> strangerHeard = new ArrayList<String>();
		ISubLaunchListener stranger = new ISubLaunchListener() {
			public void subLaunchAdded(ILaunch launch, IProject p) { strangerHeard.add("added"); }
			public void subLaunchChanged(ILaunch launch, IProject p) { strangerHeard.add("changed"); }
			public void subLaunchRemoved(ILaunch launch, IProject p) { strangerHeard.add("removed"); }
		};
		LaunchListener listener = LaunchListener.getInstance();
		check(!listener.registerSubLaunch(SampleProjectTypeFactory.PROJECT_TYPE_ID, stranger), "a second listener for the nature was accepted");
		// Sets the debug UI preference so starting a debug launch never switches perspective.
		InstanceScope.INSTANCE.getNode("org.eclipse.debug.ui").put("org.eclipse.debug.ui.switch_to_perspective", "never");
		try {
			ILaunch first = launch(config(project, " a"), ILaunchManager.DEBUG_MODE);
			check(listener.isDebugLaunchStartedOnHost(one.getHost()), "the debug launch is not seen on its host");
			// Neither another host nor a null host may count as running a debug launch.
			check(!listener.isDebugLaunchStartedOnHost(two.getHost()) && !listener.isDebugLaunchStartedOnHost(null), "a debug launch seen on another host");
			ConnectionSelectionManager.getInstance().setSelectedConnection(two, project);
			ILaunch otherConnection = launch(config(project, " b"), ILaunchManager.RUN_MODE);
			check(!listener.isDebugLaunchStartedOnHost(two.getHost()), "a run launch counts as a debug launch");
			ILaunch otherProject = launch(config(other, ""), ILaunchManager.RUN_MODE);
			// The selection goes back to board 1, so the next launch of the project lands on the
			// same connection as the first.
			ConnectionSelectionManager.getInstance().setSelectedConnection(one, project);
			ILaunch second = launch(config(project, " a"), ILaunchManager.RUN_MODE);
			check(waitFor(first::isTerminated, 10000), "the earlier launch of the project on the connection still runs");
			check(!second.isTerminated() && !otherConnection.isTerminated() && !otherProject.isTerminated(),
					"a launch on another connection or of another project, or the new one, was ended");
			check(!listener.isDebugLaunchStartedOnHost(one.getHost()), "an ended debug launch still counts");
			// The refused listener must have heard nothing, while the events the sample listener
			// recorded on first must begin with added.
			check(strangerHeard.isEmpty() && first.getAttribute(SampleSubLaunchListener.ATTR_SUB_LAUNCH_EVENTS).startsWith("added"),
					"the refused listener was told, or the registered one was not: " + strangerHeard);
		} finally {
			listener.unRegisterSubLaunch(stranger);
			// Uploading main.sh to /tmp under the stop file's name makes the waiting scripts exit,
			// because they test only that the file exists. Both connections reach the same local
			// sshd, so a single upload releases all the launches.
			one.getHelper().uploadFileToTarget(one.getHost(), "/tmp", stop, project.getFile("main.sh").getLocation().toFile(), new NullProgressMonitor());
			for (ILaunch launch : launched) {
				waitFor(launch::isTerminated, 30000);
				manager.removeLaunch(launch);
			}
		}
	}

	/**
	 * Launches as Run As does, dismisses the error boxes (native GTK dialogs, opened over the UI thread
	 * apart from the launch: through the keyboard, the newest takes it) and returns their "title: message".
	 */
	private List<String> cancelledLaunchBoxes(IProject project) throws Exception {
		// The configuration is saved first, so launches in the manager can be matched to it by
		// equals.
		ILaunchConfiguration config = config(project, "");
		ui(() -> {
			DebugUITools.launch(config, ILaunchManager.RUN_MODE);
			return null;
		});
		List<String> boxes = new ArrayList<String>();
		// The first box is awaited for up to 30 s and each later one for up to 3 s; the loop ends
		// once no MessageBox has been modal for that long.
		while (waitFor(() -> modalDialog() instanceof MessageBox, boxes.isEmpty() ? 30000 : 3000)) {
			MessageBox box = (MessageBox) modalDialog();
			boxes.add(box.getText() + ": " + box.getMessage());
			// Return goes to whatever window has the keyboard focus, taken to be the newest box;
			// the check then waits until another object, or none, is modal.
			new ProcessBuilder("xdotool", "key", "Return").inheritIO().start().waitFor();
			check(waitFor(() -> modalDialog() != box, 10000), "the error box stayed open");
		}
		// After the boxes, no launch of this configuration may remain in the launch manager.
		check(waitFor(() -> Arrays.stream(manager.getLaunches()).noneMatch(l -> config.equals(l.getLaunchConfiguration())), 10000),
				"the launch without a connection was not cancelled");
		return boxes;
	}

	private ILaunchConfiguration config(IProject project, String suffix) throws Exception {
		// The configuration is local, with no container, and is named after the project plus the
		// suffix; the project name goes into the sample delegate's project attribute.
		ILaunchConfigurationWorkingCopy copy = manager.getLaunchConfigurationType(SampleLaunchDelegate.LAUNCH_TYPE_ID)
				.newInstance(null, project.getName() + suffix);
		copy.setAttribute(SampleLaunchDelegate.ATTR_PROJECT, project.getName());
		return copy.doSave();
	}

	/**
	 * Launches as the Run/Debug As menus do (DebugUITools, in a background job) and returns the new
	 * launch once it has its process (debug.ui's pending launch before it has none).
	 */
	private ILaunch launch(ILaunchConfiguration config, String mode) throws Exception {
		// Launches present before the call are remembered, so an older launch of the same
		// configuration is never picked.
		List<ILaunch> before = Arrays.asList(manager.getLaunches());
		ui(() -> {
			DebugUITools.launch(config, mode);
			return null;
		});
		ILaunch[] found = new ILaunch[1];
		check(waitFor(() -> {
			for (ILaunch launch : manager.getLaunches()) {
				// A launch counts only once it has exactly one process; if several new ones match,
				// the last in the manager's list is kept.
				if (!before.contains(launch) && config.equals(launch.getLaunchConfiguration()) && launch.getProcesses().length == 1) {
					found[0] = launch;
				}
			}
			return found[0] != null;
		}, 30000), "no launch of " + config.getName());
		launched.add(found[0]);
		return found[0];
	}

	private static String console(ILaunch launch) {
		// Reads the process console's document on the UI thread; a console that is not a
		// TextConsole gives an empty string.
		return String.valueOf(call(() -> {
			IConsole console = DebugUITools.getConsole(launch.getProcesses()[0]);
			return (console instanceof TextConsole) ? ((TextConsole) console).getDocument().get() : "";
		}));
	}

	private static Object modalDialog() {
		try {
			// Reads SWT's private Display field modalDialog, which the callers compare against a
			// MessageBox or a previously seen box.
			return field(Display.getDefault(), "modalDialog");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Wraps ui() for lambdas that cannot throw checked exceptions, rethrowing any failure
	 * unchecked.
	 */
	private static Object call(Callable<Object> callable) {
		try {
			return ui(callable);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** An example project whose main.sh is the script. */
	private static IProject project(String name, String script) throws Exception {
		// Reuses an existing project and overwrites its main.sh with the script behind a sh
		// shebang line, or creates the file; adding the sample project type must succeed.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (!project.exists()) {
			project.create(null);
			project.open(null);
		}
		IFile main = project.getFile("main.sh");
		ByteArrayInputStream content = new ByteArrayInputStream(("#!/bin/sh\n" + script + "\n").getBytes(StandardCharsets.UTF_8));
		if (main.exists()) {
			main.setContents(content, true, false, null);
		} else {
			main.create(content, true, null);
		}
		check(ProjectManager.getInstance().addProjectTypeToProject(SampleProjectTypeFactory.PROJECT_TYPE_ID, project), "no project type");
		return project;
	}

	/** A connection of the example's type to the local sshd, made as its new-connection wizard does. */
	private static Connection connection(String name) throws Exception {
		ConnectionManager connections = ConnectionManager.getInstance();
		// The connection is created only when none of this name exists, so tests that use the same
		// name share one connection; the port is read from the sshPort system property.
		if (connections.getConnectionByName(name) == null) {
			IHost host = RSEHelper.getInstance(SampleConnectionTypeFactory.SYSTEM_TYPE_ID).createRSEConnection("127.0.0.1", name);
			host.createPropertySet("SSH Settings").addProperty("port", System.getProperty("com.intel.core.tests.sshPort"));
			host.createPropertySet(ConnectionResource.PROPERTY_SET_NAME).addProperty(
					SampleConnectionTypeFactory.FACTORY_ID_PROPERTY, SampleConnectionTypeFactory.FACTORY_ID);
			host.commit();
			// The model change event is sent by hand, so the manager has built the Connection
			// before the lookup below.
			connections.systemModelResourceChanged(new SystemModelChangeEvent(ISystemModelChangeEvents.SYSTEM_RESOURCE_ADDED,
					ISystemModelChangeEvents.SYSTEM_RESOURCETYPE_HOST, host, null));
		}
		return connections.getConnectionByName(name);
	}
}
