/*
 * Drives the Connections view through its real SWT widgets and checks the results in the tree and
 * in the project. Each test makes a project of the sample type and selects it. It then creates
 * connections, through the wizard or directly through RSE, and opens the view. Next it clicks,
 * double-clicks, runs toolbar actions or context-menu entries, and checks tree labels, icons, the
 * project's stored selection and the connection manager. Widget work runs on the UI thread through
 * ui(); actions that open modal dialogs are posted with asyncExec so the test thread can find the
 * dialog shell and press its buttons. Every test ends in cleanUp, which deletes only hosts named
 * "h5 ..." and projects named "h5...", so names used here must keep those prefixes.
 */
package com.intel.core.tests;

import static com.intel.core.tests.TestSupport.check;
import static com.intel.core.tests.TestSupport.checkEquals;
import static com.intel.core.tests.TestSupport.find;
import static com.intel.core.tests.TestSupport.field;
import static com.intel.core.tests.TestSupport.ui;
import static com.intel.core.tests.TestSupport.waitFor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.rse.core.IRSESystemType;
import org.eclipse.rse.core.RSECorePlugin;
import org.eclipse.rse.core.events.SystemModelChangeEvent;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.core.subsystems.ISubSystemConfiguration;
import org.eclipse.rse.ui.wizards.newconnection.ISystemNewConnectionWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

import com.intel.commons.ui.dialog.GetNameDialog;
import com.intel.core.connection.Connection;
import com.intel.core.connection.ConnectionManager;
import com.intel.core.connection.ConnectionSelectionManager;
import com.intel.core.connection.IConnectionTypeFactory;
import com.intel.core.connection.RSEHelper;
import com.intel.core.connection.rse.model.ConnectionResource;
import com.intel.core.example.sample.SampleConnectionTypeFactory;
import com.intel.core.example.sample.SampleProjectTypeFactory;
import com.intel.core.project.ProjectManager;
import com.intel.core.project.ProjectPreferences;
import com.intel.core.project.ProjectSelectionManager;
import com.intel.core.ui.connection.ConnectionSelectionView;

/** The Connections view (ConnectionSelectionView) as plugin.xml registers it. */
public class ConnectionsViewTest {

	/**
	 * Must match the id under which the view is registered; showView and cleanUp both look the
	 * view up by it.
	 */
	static final String VIEW_ID = "com.intel.core.ui.connection.ConnectionSelectionView";
	/** Factory id of connections that no project type supports (a factory only these tests register). */
	static final String OTHER_FACTORY = "h5.otherConnectionType";
	/**
	 * Every connection these tests make uses RSE's SSH-only system type, and cleanUp deletes hosts
	 * through the helper of this type.
	 */
	static final String SSH = IRSESystemType.SYSTEMTYPE_SSH_ONLY_ID;

	/**
	 * Creates two connections through the toolbar's New Connection wizard, typing the name into
	 * its first text field and host:port into the second. The view must pick one of them for the
	 * project, and clicking the other must move the stored selection and the [selected] mark.
	 * Clicking an unsupported connection must leave both the stored selection and the tree
	 * selection on the previous one.
	 */
	public void testWizardConnectionIsListedAndSelectedForTheProject() throws Exception {
		try {
			IProject project = sampleProject("h5ViewProject");
			ProjectSelectionManager.getInstance().setSelectedProject(project);
			ConnectionSelectionView view = showView();
			Tree tree = tree(view);
			for (String name : new String[] { "h5 Board A", "h5 Board B" }) {
				runToolbarAction(view, ConnectionSelectionView.NewConnection);
				// runToolbarAction posts the action asynchronously, because the wizard is modal
				// and would otherwise block this thread until it closes.
				Shell shell = waitForShell(WizardDialog.class);
				ui(() -> {
					find(shell, Text.class).get(0).setText(name);
					find(shell, Text.class).get(1).setText("127.0.0.1:" + sshPort());
					return press(shell, IDialogConstants.FINISH_LABEL);
				});
				check(waitUi(() -> label(tree, name) != null), name + " made by the wizard is not in the view");
			}
			// the view selected one of the two for the project; clicking the other one selects it
			check(waitFor(() -> ConnectionSelectionManager.getInstance().getSelectedConnection(project) != null, 10000),
					"the view selected no connection for the project");
			// Whichever of the two the view chose, other names the remaining one: if h5 Board A
			// was chosen, other is h5 Board B.
			String other = ConnectionSelectionManager.getInstance().getSelectedConnection(project).getName()
					.equals("h5 Board A") ? "h5 Board B" : "h5 Board A";
			click(tree, other);
			checkEquals(other, new ProjectPreferences(project).getSelectedConnection(), "stored selection");
			check(waitUi(() -> (other + " [selected]").equals(label(tree, other))), "no [selected] mark");

			// a connection the project's type does not support: marked, and clicking it changes nothing
			unsupported("h5 Foreign");
			check(waitUi(() -> "h5 Foreign [not supported]".equals(label(tree, "h5 Foreign"))), "no [not supported] mark");
			click(tree, "h5 Foreign");
			checkEquals(other, new ProjectPreferences(project).getSelectedConnection(), "stored selection");
			// The view has to put the tree selection back on the stored connection, so the first
			// selected item is compared by identity with that connection's item.
			check(waitUi(() -> tree.getSelection()[0] == item(tree, other)), "the tree kept the unsupported connection selected");
		} finally {
			cleanUp();
		}
	}

	/**
	 * Exercises the context menu on the selected connection. Clear credentials must null the
	 * connector service's password field. Copy... and Rename... open a GetNameDialog whose OK
	 * button must stay disabled for a name another connection already has. The rename must carry
	 * over to the project's stored selection. The toolbar's Delete removes the connection and lets
	 * the project fall back to a remaining one.
	 */
	public void testContextMenuClearCopyRenameAndDelete() throws Exception {
		try {
			IProject project = sampleProject("h5MenuProject");
			ProjectSelectionManager.getInstance().setSelectedProject(project);
			Connection a = connection("h5 Menu A");
			connection("h5 Menu B");
			ConnectionSelectionManager.getInstance().setSelectedConnection(a, project);
			ConnectionSelectionView view = showView();
			Tree tree = tree(view);
			check(waitUi(() -> "h5 Menu A [selected]".equals(label(tree, "h5 Menu A"))), "h5 Menu A is not shown selected");

			// A password is set first so the Clear check can see a change; Clear opens no dialog,
			// so its menu entry is chosen synchronously.
			a.getHost().getConnectorServices()[0].setPassword("root", "secret", false, false);
			menu(tree, ConnectionSelectionView.ClearConnection, false);
			checkEquals(null, field(a.getHost().getConnectorServices()[0], "password"), "password after Clear credentials");

			// Copy and Rename open modal dialogs, so their menu entries are chosen asynchronously
			// and the dialog shell is awaited afterwards.
			menu(tree, ConnectionSelectionView.CopyConnection, true);
			Shell copy = waitForShell(GetNameDialog.class);
			ui(() -> {
				find(copy, Text.class).get(0).setText("h5 Menu Copy");
				return press(copy, IDialogConstants.OK_LABEL);
			});
			check(waitUi(() -> label(tree, "h5 Menu Copy") != null), "Copy... made no connection in the view");

			menu(tree, ConnectionSelectionView.RenameConnection, true);
			Shell rename = waitForShell(GetNameDialog.class);
			// The OK button's state is read on the UI thread right after setText, so the dialog's
			// validation must react to the text change at once.
			check(ui(() -> {
				find(rename, Text.class).get(0).setText("h5 Menu B");
				return !button(rename, IDialogConstants.OK_LABEL).isEnabled();
			}), "Rename... accepted the name of another connection");
			ui(() -> {
				find(rename, Text.class).get(0).setText("h5 Menu Renamed");
				return press(rename, IDialogConstants.OK_LABEL);
			});
			check(waitFor(() -> "h5 Menu Renamed".equals(new ProjectPreferences(project).getSelectedConnection()), 10000),
					"the project's stored selection did not follow the rename");
			check(waitUi(() -> "h5 Menu Renamed [selected]".equals(label(tree, "h5 Menu Renamed"))), "rename not shown");

			// the toolbar's Delete removes the selected connection; another supported one is selected
			runToolbarAction(view, ConnectionSelectionView.DeleteConnection);
			check(waitUi(() -> label(tree, "h5 Menu Renamed") == null), "the deleted connection is still in the view");
			check(ConnectionManager.getInstance().getConnectionByName("h5 Menu Renamed") == null, "Delete left the connection");
			String selected = new ProjectPreferences(project).getSelectedConnection();
			// Either remaining connection is accepted, because the test does not fix which one the
			// view chooses after a delete.
			check("h5 Menu B".equals(selected) || "h5 Menu Copy".equals(selected), "selection after delete: " + selected);
		} finally {
			cleanUp();
		}
	}

	/** Connect (menu), double-click (disconnect, connect): icon and tooltip follow; Delete asks when connected. */
	public void testConnectDisconnectIconTooltipAndDeleteQuestion() throws Exception {
		try {
			IProject project = sampleProject("h5ConnectProject");
			ProjectSelectionManager.getInstance().setSelectedProject(project);
			Connection a = connection("h5 Live");
			ConnectionSelectionManager.getInstance().setSelectedConnection(a, project);
			ConnectionSelectionView view = showView();
			Tree tree = tree(view);
			// The label provider wraps a delegate that holds the two icons; both are read
			// reflectively so a tree item's image can be compared to them by identity.
			CellLabelProvider labels = (CellLabelProvider) ((TreeViewer) field(view, "viewer")).getLabelProvider();
			check(waitUi(() -> "h5 Live [selected]".equals(label(tree, "h5 Live"))), "h5 Live is not shown selected");
			Object connected = field(field(labels, "delegate"), "connectImage");
			Object disconnected = field(field(labels, "delegate"), "disconnectImage");
			check(ui(() -> item(tree, "h5 Live").getImage() == disconnected), "icon before connecting");

			menu(tree, ConnectionSelectionView.ConnectConnection, false);
			// Connecting to the local sshd can take long, hence the 40 s wait here and in the
			// second connect below.
			check(waitFor(a::isConnected, 40000), "Connect did not connect to the local sshd");
			check(waitUi(() -> item(tree, "h5 Live").getImage() == connected), "icon after connecting");
			checkEquals("Connected (127.0.0.1)", labels.getToolTipText(a), "tooltip");

			doubleClick(tree, "h5 Live");
			check(waitFor(() -> !a.isConnected(), 20000), "double-click did not disconnect");
			check(waitUi(() -> item(tree, "h5 Live").getImage() == disconnected), "icon after disconnecting");
			checkEquals("Disconnected (127.0.0.1)", labels.getToolTipText(a), "tooltip");

			doubleClick(tree, "h5 Live");
			check(waitFor(a::isConnected, 40000), "double-click did not connect");
			// Delete on a connected connection asks a native question. The first pass presses
			// Return on No and must keep the connection; the second tabs to Yes. Each pass first
			// sleeps 1.5 s, so a Delete that did not wait for the answer would already have
			// removed the connection before the check.
			for (String answer : new String[] { "Return", "Tab Return" }) { // No has the focus, then Yes
				runToolbarAction(view, ConnectionSelectionView.DeleteConnection);
				Thread.sleep(1500);
				check(ConnectionManager.getInstance().getConnectionByName("h5 Live") == a, "Delete did not wait for an answer");
				answerMessageBox(answer);
			}
			check(waitFor(() -> ConnectionManager.getInstance().getConnectionByName("h5 Live") == null, 5000), "Yes did not delete");
			// Deleting a connected connection must also disconnect its connector service.
			check(!a.getHost().getConnectorServices()[0].isConnected(), "the deleted connection stayed connected");
		} finally {
			cleanUp();
		}
	}

	// ---- shared with RemoteOperationsTest

	static int sshPort() {
		// The sshd port comes from the system property com.intel.core.tests.sshPort;
		// Integer.getInteger gives 22 when it is unset or not a number.
		return Integer.getInteger("com.intel.core.tests.sshPort", 22);
	}

	/**
	 * Creates and opens a workspace project and adds the sample project type to it, failing with
	 * the project's name if the type was not added; create throws if the project already exists.
	 */
	static IProject sampleProject(String name) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		project.create(null);
		project.open(null);
		check(ProjectManager.getInstance().addProjectTypeToProject(SampleProjectTypeFactory.PROJECT_TYPE_ID, project), name);
		return project;
	}

	/** A connection to the local sshd, made as the example's new-connection wizard makes it. */
	static Connection connection(String name) {
		// Creates the RSE host for the local sshd and stores the SSH port in its SSH Settings
		// property set before mark registers it as a sample connection.
		IHost host = RSEHelper.getInstance(SSH).createRSEConnection("127.0.0.1", name);
		host.createPropertySet("SSH Settings").addProperty("port", String.valueOf(sshPort()));
		return mark(host, SampleConnectionTypeFactory.FACTORY_ID);
	}

	/** A connection of a factory whose connections no project type supports. */
	@SuppressWarnings("unchecked")
	static Connection unsupported(String name) throws Exception {
		((Map<String, IConnectionTypeFactory>) field(ConnectionManager.getInstance(), "connectionTypeFactories"))
				.put(OTHER_FACTORY, new IConnectionTypeFactory() {
					// This factory is put straight into the manager's private factory map under
					// OTHER_FACTORY, so hosts marked with that id resolve through it; it offers no
					// wizard pages.
					public String getId() {
						return OTHER_FACTORY;
					}

					public String getSystemTypeId() {
						return SSH;
					}

					public ISystemNewConnectionWizardPage[] getNewConnectionWizardPages(IWizard w, ISubSystemConfiguration c) {
						return null;
					}

					// Its connections report the SSH system type, so they differ from the sample
					// ones only by their factory id.
					public Connection createConnection(IHost host) {
						return new Connection(host) {
							public String getSystemTypeId() {
								return SSH;
							}
						};
					}
				});
		// The host is created directly in the system registry, not through RSEHelper, and is then
		// marked with OTHER_FACTORY.
		return mark(RSECorePlugin.getTheSystemRegistry().createHost(
				RSECorePlugin.getDefault().getCoreRegistry().getSystemTypeById(SSH), name, "10.9.9.9", ""), OTHER_FACTORY);
	}

	/**
	 * Stores the factory id in the connection property set and commits the host. It then feeds the
	 * connection manager a model change event for the host, so the Connection exists by the time
	 * getConnection looks it up.
	 */
	static Connection mark(IHost host, String factoryId) {
		host.createPropertySet(ConnectionResource.PROPERTY_SET_NAME).addProperty(
				SampleConnectionTypeFactory.FACTORY_ID_PROPERTY, factoryId);
		host.commit();
		ConnectionManager.getInstance().systemModelResourceChanged(new SystemModelChangeEvent(1, 2, host, null));
		return ConnectionManager.getInstance().getConnection(host);
	}

	/** Closes dialogs and the view; deletes the hosts "h5 ...", the projects "h5..." and the extra factory. */
	static void cleanUp() throws Exception {
		// Every dialog shell is closed before the view is hidden, so no modal dialog left by a
		// failed step blocks the next test.
		ui(() -> {
			for (Shell shell : Display.getDefault().getShells()) {
				if (shell.getData() instanceof Dialog) {
					shell.close();
				}
			}
			IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
			if (page.findView(VIEW_ID) != null) {
				page.hideView(page.findView(VIEW_ID));
			}
			return null;
		});
		// Only hosts whose names start with "h5 " are deleted, so other connections in the
		// workspace survive.
		for (IHost host : RSECorePlugin.getTheSystemRegistry().getHosts()) {
			if (host.getName().startsWith("h5 ")) {
				RSEHelper.getInstance(SSH).delete(host);
			}
		}
		((Map<?, ?>) field(ConnectionManager.getInstance(), "connectionTypeFactories")).remove(OTHER_FACTORY);
		// The selected project is cleared before the projects it may point to are deleted.
		ProjectSelectionManager.getInstance().setSelectedProject(null);
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			// The project prefix has no trailing space, unlike the host prefix above.
			if (project.getName().startsWith("h5")) {
				project.delete(true, true, null);
			}
		}
	}

	/**
	 * Polls the condition on the UI thread for up to 15 s. An exception in the condition, such as
	 * reading the image of a missing item, counts as not yet true instead of failing the test.
	 */
	static boolean waitUi(Callable<Boolean> condition) throws InterruptedException {
		return waitFor(() -> {
			try {
				return ui(condition);
			} catch (Exception e) {
				return false;
			}
		}, 15000);
	}

	private static ConnectionSelectionView showView() throws Exception {
		// Runs on the UI thread; showView opens or activates the view in the first workbench
		// window's active page and returns it.
		return ui(() -> (ConnectionSelectionView) PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage()
				.showView(VIEW_ID));
	}

	private static Tree tree(ConnectionSelectionView view) throws Exception {
		// The tree is taken from the view's private viewer field.
		return ((TreeViewer) field(view, "viewer")).getTree();
	}

	/** The tree item of the connection of this name, or null. */
	private static TreeItem item(Tree tree, String name) {
		// Only top-level items are searched, and each item's data is cast to Connection.
		for (TreeItem item : tree.getItems()) {
			if (((Connection) item.getData()).getName().equals(name)) {
				return item;
			}
		}
		return null;
	}

	private static String label(Tree tree, String name) {
		TreeItem item = item(tree, name);
		return item == null ? null : item.getText();
	}

	/** Selects the connection's item as a mouse click does. */
	private static void click(Tree tree, String name) throws Exception {
		// Sets the selection and then sends a Selection event carrying the item, because SWT's
		// setSelection alone notifies no listeners.
		ui(() -> {
			Event event = new Event();
			event.item = item(tree, name);
			tree.setSelection(item(tree, name));
			tree.notifyListeners(SWT.Selection, event);
			return null;
		});
	}

	private static void doubleClick(Tree tree, String name) throws Exception {
		ui(() -> {
			// The event point lies 2 pixels into the item at its vertical middle, with button 1,
			// so a listener that maps the point to an item finds this one. For example, bounds
			// with y 20 and height 18 give x = bounds.x + 2 and y 29.
			Rectangle bounds = item(tree, name).getBounds();
			Event event = new Event();
			event.x = bounds.x + 2;
			event.y = bounds.y + bounds.height / 2;
			event.button = 1;
			tree.notifyListeners(SWT.MouseDoubleClick, event);
			return null;
		});
	}

	/** Runs a toolbar action on the UI thread without waiting, as it may open a modal dialog. */
	private static void runToolbarAction(ConnectionSelectionView view, String text) throws Exception {
		// Every toolbar contribution whose action text matches is run. The half-second sleep
		// afterwards gives the posted action time to start before the caller looks for its dialog.
		for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems()) {
			if (item instanceof ActionContributionItem && text.equals(((ActionContributionItem) item).getAction().getText())) {
				Display.getDefault().asyncExec(() -> ((ActionContributionItem) item).getAction().run());
			}
		}
		Thread.sleep(500);
	}

	/** Chooses an entry of the context menu of the tree's selection; async when it opens a dialog. */
	private static void menu(Tree tree, String text, boolean async) throws Exception {
		// Fires MenuDetect and then Show so the view can fill the menu for the current selection,
		// and sends Selection to the item with exactly this text. A missing entry throws an
		// AssertionError, which in async mode is raised on the UI thread, not in the test.
		Runnable choose = () -> {
			tree.notifyListeners(SWT.MenuDetect, new Event());
			tree.getMenu().notifyListeners(SWT.Show, new Event());
			for (MenuItem item : tree.getMenu().getItems()) {
				if (item.getText().equals(text)) {
					item.notifyListeners(SWT.Selection, new Event());
					return;
				}
			}
			throw new AssertionError("no " + text + " in the context menu");
		};
		if (async) {
			Display.getDefault().asyncExec(choose);
		} else {
			ui(() -> {
				choose.run();
				return null;
			});
		}
	}

	/** Types keys into the newest window (a native message box) through xdotool on the tests' DISPLAY. */
	private static void answerMessageBox(String keys) throws Exception {
		// Focuses the visible SWT window with the highest id in numeric order, taken to be the
		// newest box, then types the keys 200 ms apart. The sleep afterwards lets the box close
		// and the UI react.
		new ProcessBuilder("sh", "-c", "xdotool windowfocus --sync $(xdotool search --onlyvisible --class SWT | sort -n | tail -1)"
				+ " key --delay 200 " + keys).start().waitFor();
		Thread.sleep(1000);
	}

	private static Shell waitForShell(Class<?> window) throws Exception {
		// The one-element array lets the lambda hand back the shell; when several visible shells
		// match, the last in getShells order wins.
		Shell[] found = new Shell[1];
		check(waitUi(() -> {
			for (Shell shell : Display.getDefault().getShells()) {
				if (window.isInstance(shell.getData()) && shell.isVisible()) {
					found[0] = shell;
				}
			}
			return found[0] != null;
		}), "no " + window.getSimpleName() + " opened");
		return found[0];
	}

	private static Button button(Shell shell, String label) {
		// Fails with an AssertionError when no button in the shell has exactly this text.
		for (Button button : find(shell, Button.class)) {
			if (button.getText().equals(label)) {
				return button;
			}
		}
		throw new AssertionError("no button " + label);
	}

	/**
	 * Returns null so it can be the last statement of a ui() callable; the Selection event makes
	 * the dialog act as on a click.
	 */
	private static Object press(Shell shell, String label) {
		button(shell, label).notifyListeners(SWT.Selection, new Event());
		return null;
	}
}
