/*
 * Exercises RSEHelper for SSH hosts against an sshd on the local machine, whose port comes from
 * ConnectionsViewTest. It also checks the rules of ConnectionManager and
 * ConnectionSelectionManager. Each test removes what it made through cleanUp in a finally block.
 * One test takes a host from commands refused while disconnected through connect, upload,
 * terminal, credential clearing and disconnect. Another checks host names, lookups and the proxy
 * service's non-proxied list. A third feeds model events to ConnectionManager and records the
 * listener calls. The last covers per-project selections, a listener removing itself, and renames.
 */
package com.intel.core.tests;

import static com.intel.core.tests.ConnectionsViewTest.cleanUp;
import static com.intel.core.tests.ConnectionsViewTest.connection;
import static com.intel.core.tests.ConnectionsViewTest.mark;
import static com.intel.core.tests.ConnectionsViewTest.sampleProject;
import static com.intel.core.tests.ConnectionsViewTest.sshPort;
import static com.intel.core.tests.ConnectionsViewTest.unsupported;
import static com.intel.core.tests.TestSupport.check;
import static com.intel.core.tests.TestSupport.checkEquals;
import static com.intel.core.tests.TestSupport.field;
import static com.intel.core.tests.TestSupport.ui;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.resources.IProject;
import org.eclipse.rse.core.IRSESystemType;
import org.eclipse.rse.core.RSECorePlugin;
import org.eclipse.rse.core.events.SystemModelChangeEvent;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.core.model.ISystemRegistry;
import org.eclipse.rse.core.subsystems.IConnectorService;
import org.eclipse.rse.internal.terminals.ui.views.TerminalsUI;
import org.eclipse.swt.custom.CTabFolder;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.BundleContext;

import com.intel.core.connection.AbstractConnectionManagerUpdateAdapter;
import com.intel.core.connection.Connection;
import com.intel.core.connection.ConnectionManager;
import com.intel.core.connection.ConnectionSelectionManager;
import com.intel.core.connection.IConnectionSelectionChangedListener;
import com.intel.core.connection.RSEHelper;
import com.intel.core.connection.rse.model.ConnectionResource;
import com.intel.core.example.sample.SampleConnectionTypeFactory;
import com.intel.core.project.ProjectPreferences;
import com.intel.core.project.ProjectSelectionManager;

/** RSEHelper's remote operations against the local sshd, and the connection managers' rules. */
public class RemoteOperationsTest {

	/**
	 * A helper for the SSH-only system type; every host in these tests is created through it.
	 */
	private final RSEHelper helper = RSEHelper.getInstance(IRSESystemType.SYSTEMTYPE_SSH_ONLY_ID);

	public void testConnectRunUploadTerminalAndCredentials() throws Exception {
		try {
			// The port goes into an SSH Settings property set and is committed, so the connection
			// reaches the local sshd's port.
			IHost host = helper.createRSEConnection("127.0.0.1", "h5 Remote");
			host.createPropertySet("SSH Settings").addProperty("port", String.valueOf(sshPort()));
			host.commit();
			// While not connected, executeShellCommand returns null instead of output.
			checkEquals(null, helper.executeShellCommand(host, "echo x"), "command output while not connected");

			helper.connect(host);
			check(helper.isConnected(host), "connect did not reach the local sshd");
			// Only the last output line comes back: of the lines first and last, "last".
			checkEquals("last", helper.executeShellCommand(host, "echo first; echo last"), "last line of the output");

			File local = File.createTempFile("h5-upload", ".bin");
			// A zero byte, 0xff and a newline among the bytes make any text-mode or encoding
			// change show up in the byte comparison.
			Files.write(local.toPath(), new byte[] { 'h', '5', 0, (byte) 0xff, '\n', 42 });
			// The target directory is a local temporary directory, since the remote side is this
			// machine.
			File remoteDir = Files.createTempDirectory("h5-target").toFile();
			check(helper.uploadFileToTarget(host, remoteDir.getPath(), "payload.bin", local, null), "upload failed");
			check(Arrays.equals(Files.readAllBytes(local.toPath()), Files.readAllBytes(new File(remoteDir, "payload.bin").toPath())),
					"the uploaded file differs");

			CTabFolder tabs = TerminalsUI.getInstance().activateTerminalsView().getTabFolder().getFolder();
			// The count taken first lets the check require exactly one new tab, selected, titled
			// with the connection name and holding a control.
			int count = ui(tabs::getItemCount);
			helper.launchTerminal(host);
			check(ui(() -> tabs.getItemCount() == count + 1 && tabs.getSelection().getText().equals("h5 Remote")
					&& tabs.getSelection().getControl() != null), "launchTerminal opened no terminal tab");

			// A password is set on the first connector service and then read back from its private
			// password field, which must be null once the credentials are cleared.
			IConnectorService service = host.getConnectorServices()[0];
			service.setPassword("root", "secret", false, false);
			helper.clearConnectionCredentials(host);
			checkEquals(null, field(service, "password"), "password after clearConnectionCredentials");

			// After disconnect, commands return null again, as they did before connecting.
			RSEHelper.disconnect(host);
			check(!helper.isConnected(host), "still connected after disconnect");
			checkEquals(null, helper.executeShellCommand(host, "echo x"), "command output after disconnect");
		} finally {
			cleanUp();
		}
	}

	public void testNamesAndNonProxyHostsFollowAddressChangesAndDeletes() throws Exception {
		BundleContext context = FrameworkUtil.getBundle(getClass()).getBundleContext();
		IProxyService proxy = context.getService(context.getServiceReference(IProxyService.class));
		try {
			// Two hosts may share an address but not a name: a third host reusing "h5 Proxy A" is
			// refused with null.
			IHost a = helper.createRSEConnection("10.20.30.40", "h5 Proxy A");
			IHost b = helper.createRSEConnection("10.20.30.40", "h5 Proxy B");
			check(helper.createRSEConnection("10.20.30.49", "h5 Proxy A") == null, "a second host of a used name");
			check(RSEHelper.isDuplicate("h5 Proxy A") && !RSEHelper.isDuplicate("h5 Proxy C"), "isDuplicate");
			check(helper.getHostFromConnectionName("h5 Proxy B") == b && helper.getHostFromConnectionName("h5 Proxy C") == null,
					"getHostFromConnectionName");
			// The refused create does not count, so the last created host is still b.
			checkEquals(b, helper.getLastCreatedHost(), "last created host");
			// Both hosts share one address, which appears once among the non-proxied hosts.
			checkEquals("[10.20.30.40]", nonProxied(proxy), "non-proxy hosts");

			helper.changeIpAdress(a, "10.20.30.41");
			checkEquals("10.20.30.41", a.getHostName(), "address after changeIpAdress");
			// The new address is added while the old one stays, because b still uses it; deleting
			// b removes it next.
			checkEquals("[10.20.30.40, 10.20.30.41]", nonProxied(proxy), "non-proxy hosts after changeIpAdress");
			check(helper.delete(b), "delete(host) failed");
			checkEquals("[10.20.30.41]", nonProxied(proxy), "non-proxy hosts after the delete of h5 Proxy B");
			// Deleting by name succeeds once and returns false the second time, the host being
			// gone.
			check(helper.delete("h5 Proxy A") && !helper.delete("h5 Proxy A"), "delete(name)");
			checkEquals("[]", nonProxied(proxy), "non-proxy hosts after the last delete");
		} finally {
			cleanUp();
		}
	}

	/** ConnectionManager: events 1 added, 2 removed, 4 changed, 8 renamed, 128 reloaded; unknown factory ids. */
	public void testConnectionManagerFollowsModelEvents() throws Exception {
		ConnectionManager manager = ConnectionManager.getInstance();
		ISystemRegistry registry = RSECorePlugin.getTheSystemRegistry();
		List<String> events = new ArrayList<String>();
		// Each callback records its kind and name in order, so the whole sequence is compared as
		// one string.
		AbstractConnectionManagerUpdateAdapter listener = new AbstractConnectionManagerUpdateAdapter() {
			public void connectionAdded(Connection c) {
				events.add("added " + c.getName());
			}

			public void connectionRemoved(Connection c) {
				events.add("removed " + c.getName());
			}

			public void connectionRenamed(Connection c, String oldName) {
				events.add("renamed " + oldName + " to " + c.getName());
			}

			public void connectionResourceChange(Connection c) {
				events.add("changed " + c.getName());
			}
		};
		manager.addUpdateListener(listener);
		try {
			IHost unknown = helper.createRSEConnection("10.0.0.9", "h5 Unknown");
			// For a factory id that no factory has, no connection is made and mark returns null.
			checkEquals(null, mark(unknown, "h5.no.such.factory"), "connection of an unknown factory id");

			// a host that gets the factory id after it was announced is taken on a reload (128)
			IHost host = helper.createRSEConnection("10.0.0.8", "h5 Events");
			// Without the factory id property the host gets no connection.
			check(manager.getConnection(host) == null, "a host without the factory id got a connection");
			host.createPropertySet(ConnectionResource.PROPERTY_SET_NAME).addProperty(
					SampleConnectionTypeFactory.FACTORY_ID_PROPERTY, SampleConnectionTypeFactory.FACTORY_ID);
			// The reload is sent by hand after the property is set, and it must make a connection
			// for the now-marked host.
			manager.systemModelResourceChanged(new SystemModelChangeEvent(128, 2, null, null));
			Connection connection = manager.getConnection(host);
			check(connection != null, "the reload did not make the connection");
			events.removeIf(event -> !event.contains("h5 ")); // the reload also reports the other tests' hosts
			// The reload reports this host added once and changed twice.
			checkEquals("[added h5 Events, changed h5 Events, changed h5 Events]", events.toString(), "events of the reload");

			events.clear();
			// An added event for a host the manager already knows yields no added call; the
			// expected list below has no added entry.
			manager.systemModelResourceChanged(new SystemModelChangeEvent(1, 2, host, null));
			host.setDefaultUserId("board");
			host.commit(); // 4
			registry.renameHost(host, "h5 Events Renamed"); // 8
			// After the rename the same Connection object is found under the new name.
			checkEquals(connection, manager.getConnectionByName("h5 Events Renamed"), "connection of the new name");
			registry.deleteHost(host); // 2
			// The deleteHost call is followed by a removed event sent by hand; afterwards the
			// connection is found neither by host nor in the list.
			manager.systemModelResourceChanged(new SystemModelChangeEvent(2, 2, host, null));
			checkEquals("[changed h5 Events, renamed h5 Events to h5 Events Renamed, changed h5 Events Renamed, "
					+ "removed h5 Events Renamed, changed h5 Events Renamed]", events.toString(), "events");
			check(manager.getConnection(host) == null && !manager.getConnections().contains(connection),
					"the deleted host's connection stayed");
		} finally {
			manager.removeUpdateListener(listener);
			cleanUp();
		}
	}

	/** ConnectionSelectionManager: one selection per project, only supported ones, renames followed. */
	public void testSelectionIsKeptPerProjectAndFollowsRenames() throws Exception {
		ConnectionSelectionManager selection = ConnectionSelectionManager.getInstance();
		List<Connection> told = new ArrayList<Connection>();
		// Records every connection it is told of, in order.
		IConnectionSelectionChangedListener listener = told::add;
		selection.addSelectionChangedListener(listener);
		try {
			IProject p1 = sampleProject("h5Sel1");
			IProject p2 = sampleProject("h5Sel2");
			Connection c1 = connection("h5 Sel One");
			Connection c2 = connection("h5 Sel Two");
			selection.setSelectedConnection(c1, p1);
			selection.setSelectedConnection(c2, p2);
			// A connection of an unsupported type is ignored, so h5Sel1 keeps c1.
			selection.setSelectedConnection(unsupported("h5 Sel Foreign"), p1);
			checkEquals(c1, selection.getSelectedConnection(p1), "selection of h5Sel1");
			checkEquals(c2, selection.getSelectedConnection(p2), "selection of h5Sel2");

			// a listener that removes itself when told, before the other one
			selection.removeSelectionChangedListener(listener);
			// Added before the recording listener is added again, so it is told first and removes
			// itself while listeners are being notified; the recording listener must still be
			// told.
			selection.addSelectionChangedListener(new IConnectionSelectionChangedListener() {
				@Override
				public void connectionSelected(Connection connection) {
					selection.removeSelectionChangedListener(this);
				}
			});
			selection.addSelectionChangedListener(listener);
			told.clear();
			// Each project switch tells listeners the connection stored for that project: c1 for
			// h5Sel1, then c2 for h5Sel2.
			ProjectSelectionManager.getInstance().setSelectedProject(p1);
			ProjectSelectionManager.getInstance().setSelectedProject(p2);
			checkEquals(Arrays.asList(c1, c2), told, "connections told on project switches");
			check(selection.isSelectedConnection(c2) && !selection.isSelectedConnection(c1), "isSelectedConnection");

			// c1 is now selected for both projects, so renaming it must rewrite the stored name in
			// both projects' preferences; the current selection, for h5Sel2, stays the same
			// object.
			selection.setSelectedConnection(c1, p2);
			c1.rename("h5 Sel Renamed");
			checkEquals("h5 Sel Renamed", new ProjectPreferences(p1).getSelectedConnection(), "h5Sel1 after the rename");
			checkEquals("h5 Sel Renamed", new ProjectPreferences(p2).getSelectedConnection(), "h5Sel2 after the rename");
			checkEquals(c1, selection.getSelectedConnection(), "selected connection after the rename");
		} finally {
			selection.removeSelectionChangedListener(listener);
			cleanUp();
		}
	}

	/** The test addresses 10.20.30.* among the non-proxied hosts. */
	private static String nonProxied(IProxyService proxy) {
		// The list's toString gives the form the checks compare against, such as [a, b], in the
		// order the proxy service returns them.
		return Arrays.stream(proxy.getNonProxiedHosts()).filter(h -> h.startsWith("10.20.30.")).toList().toString();
	}
}
