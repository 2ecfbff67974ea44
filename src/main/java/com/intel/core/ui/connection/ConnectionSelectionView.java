/*
 * Shows the known connections in a tree, keeps the tree selection in step with the shared
 * connection selection, and hosts the UI that the selected connection contributes.
 * createPartControl builds the tree, its mouse, key, selection and context-menu handlers, and the
 * actions, then registers listeners with five managers. Each listener calls refresh, which queues
 * work on the display thread; that work refreshes the tree and runs refreshSelectedConnection.
 * refreshSelectedConnection checks the selection against the selected project, sets which actions
 * are enabled, and rebuilds the view menu and the expandable connection panel. Connecting runs in
 * a background Job, while copy, rename and delete go through dialogs; dispose removes every
 * listener.
 */
package com.intel.core.ui.connection;

import com.intel.commons.MessageBoxHelper;
import com.intel.commons.ui.IContextMenuContribution;
import com.intel.commons.ui.IControlUiContribution;
import com.intel.commons.ui.ILocalToolbarMenuContribution;
import com.intel.commons.ui.IToolbarContribution;
import com.intel.commons.ui.ImageDescriptors;
import com.intel.commons.ui.dialog.GetNameDialog;
import com.intel.commons.ui.tree.ContributionLabelProvider;
import com.intel.commons.ui.tree.ContributionTreeContentProvider;
import com.intel.core.connection.AbstractConnectionManagerUpdateAdapter;
import com.intel.core.connection.Connection;
import com.intel.core.connection.ConnectionManager;
import com.intel.core.connection.ConnectionSelectionManager;
import com.intel.core.connection.IConnectionManagerUpdateListener;
import com.intel.core.connection.IConnectionSelectionChangedListener;
import com.intel.core.connection.IConnectionStatusObserver;
import com.intel.core.connection.RSEHelper;
import com.intel.core.platform.IActivePlatformChangedListener;
import com.intel.core.platform.PlatformConfiguration;
import com.intel.core.platform.PlatformManager;
import com.intel.core.project.IProjectSelectionChangedListener;
import com.intel.core.project.ProjectSelectionManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.rse.core.IRSECoreRegistry;
import org.eclipse.rse.core.IRSESystemType;
import org.eclipse.rse.core.RSECorePlugin;
import org.eclipse.rse.core.subsystems.CommunicationsEvent;
import org.eclipse.rse.ui.wizards.newconnection.RSEMainNewConnectionWizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.part.ViewPart;

public class ConnectionSelectionView extends ViewPart {
    /**
     * Logs the cases where an action or dialog is asked to act on a null connection.
     */
    private static Logger logger = LogManager.getLogger("com.intel.core");

    /**
     * Used both as the menu text and as the tooltip of the new-connection action.
     */
    public static final String NewConnection = "Create a new connection...";

    /**
     * In SWT and JFace menu text, & marks the mnemonic letter that follows it.
     */
    public static final String DeleteConnection = "&Delete connection";

    public static final String ConnectConnection = "&Connect";

    public static final String DisconnectConnection = "Dis&connect";

    public static final String ClearConnection = "Clear credentials";

    public static final String CopyConnection = "Copy...";

    public static final String RenameConnection = "&Rename...";

    /**
     * The listener fields keep the instances that registerListeners creates, so
     * unregisterListeners can remove those same objects; they stay null until createPartControl
     * runs.
     */
    private IConnectionStatusObserver connectionStatusObserver = null;

    private IConnectionManagerUpdateListener connectionListUpdateListener = null;

    private IConnectionSelectionChangedListener connectionSelChangedListener = null;

    private IProjectSelectionChangedListener projectSelChangedListener = null;

    private IActivePlatformChangedListener platformChangedListener = null;

    /**
     * Sorts connections after other elements, connections supporting the
     * selected project first, then by name.
     */
    class ViewContentComparator extends ViewerComparator {
        /**
         * Any element that is not a connection sorts before a connection (-10), and a connection
         * sorts after it (10); two such elements compare equal. Example: with project P selected,
         * connection "b" that supports P sorts before connection "A" that does not; if both or
         * neither support P, "A" sorts before "b" by name.
         */
        public int compare(Viewer viewer, Object e1, Object e2) {
            if (!(e1 instanceof Connection)) {
                return (e2 instanceof Connection) ? -10 : 0;
            }

            if (!(e2 instanceof Connection))
                return 10;

            Connection t1 = (Connection) e1;
            Connection t2 = (Connection) e2;

            // Connections supporting the selected project come first.
            IProject selected = ProjectSelectionManager.getInstance().getSelectedProject();
            // With no project selected, support is not checked and only the names decide the
            // order.
            if (selected != null) {
                boolean t1Supported = t1.supports(selected);
                boolean t2Supported = t2.supports(selected);

                if (!t1Supported && t2Supported)
                    return 10;
                if (!t2Supported && t1Supported)
                    return -10;
            }
            // Both names are lowercased, so the order ignores case, for example "alpha" before
            // "Beta".
            return t1.getName().toLowerCase().compareTo(t2.getName().toLowerCase());
        }
    }

    /**
     * isNameValid in the copy and rename dialogs returns this when RSEHelper reports the name as a
     * duplicate, which rejects the entry.
     */
    public static final String CONNECTION_NAME_ALREADY_IN_USE_MESSAGE = "A connection with this name already exists.";

    public static final String NAME_DIALOG_MESSAGE = "Please enter a new name for the connection.";

    /**
     * Outer composite with a GridLayout; the tree fills it, and the optional connection panel is
     * added below the tree; setFocus forwards focus here.
     */
    private Composite container;
    private TreeViewer viewer;
    private Action newConnectionAction;

    private Action deleteConnectionAction;

    /**
     * Panel holding the UI contributed by the selected connection; refreshSelectedConnection
     * disposes and rebuilds it each time, and it is null when the selection contributes nothing.
     */
    private ExpandableComposite connectionUiContainer = null;

    private Control connectionUiContent = null;
    /**
     * Remembers whether the user left the panel expanded, so the rebuilt panel opens in the same
     * state; it starts as expanded.
     */
    private boolean connectionUiContainerExpanded = true;

    private Action connectAction;

    private Action disconnectAction;

    /**
     * Manager of the context menu now set on the tree, kept so it can be disposed when
     * menuDetected builds the next menu.
     */
    private MenuManager contextMenuManager = null;

    /**
     * Listeners are removed before the part is disposed, so manager callbacks stop queuing
     * refreshes for this view.
     */
    public void dispose() {
        unregisterListeners();
        super.dispose();
    }

    /**
     * Every callback ignores its arguments and calls refresh, which hands the work to the display
     * thread, so a callback fired from any thread is handled the same way.
     */
    private void registerListeners() {
        connectionStatusObserver = new IConnectionStatusObserver() {
            public void notify(CommunicationsEvent event, Connection connection) {
                refresh();
            }
        };
        RSEHelper.registerConnectionStatusObserver(connectionStatusObserver);

        connectionListUpdateListener = new AbstractConnectionManagerUpdateAdapter() {
            public void connectionResourceChange(Connection connection) {
                refresh();
            }
        };
        ConnectionManager.getInstance().addUpdateListener(connectionListUpdateListener);

        connectionSelChangedListener = new IConnectionSelectionChangedListener() {

            public void connectionSelected(Connection selection) {
                refresh();
            }

        };
        ConnectionSelectionManager.getInstance().addSelectionChangedListener(connectionSelChangedListener);

        projectSelChangedListener = new IProjectSelectionChangedListener() {
            public void selectionChanged(IProject before, IProject current) {
                refresh();
            }
        };
        ProjectSelectionManager.getInstance().addSelectionChangedListener(projectSelChangedListener);

        platformChangedListener = new IActivePlatformChangedListener() {
            public void activePlatformConfigurationChanged(IProject project, PlatformConfiguration configuration) {
                refresh();
            }
        };
        PlatformManager.getInstance().addActivePlatformChangedListener(platformChangedListener);
    }

    /**
     * Removes each stored listener from the same manager that registerListeners added it to.
     */
    private void unregisterListeners() {
        RSEHelper.removeConnectionStatusObserver(connectionStatusObserver);
        ConnectionManager.getInstance().removeUpdateListener(connectionListUpdateListener);
        ConnectionSelectionManager.getInstance().removeSelectionChangedListener(connectionSelChangedListener);
        ProjectSelectionManager.getInstance().removeSelectionChangedListener(projectSelChangedListener);
        PlatformManager.getInstance().removeActiveChangedPlatformListener(platformChangedListener);
    }

    /**
     * Limits the RSE new-connection wizard to the system types that ConnectionManager reports,
     * looking up each id in the RSE core registry.
     */
    private void newConnection() {
        RSEMainNewConnectionWizard connectWizard = new RSEMainNewConnectionWizard();

        List<IRSESystemType> types = new ArrayList<IRSESystemType>();
        IRSECoreRegistry registry = RSECorePlugin.getDefault().getCoreRegistry();
        for (String id : ConnectionManager.getInstance().getSystemTypeIds()) {
            types.add(registry.getSystemTypeById(id));
        }

        connectWizard.restrictToSystemTypes(types.toArray(new IRSESystemType[0]));

        // When only one system type is left, the dialog opens that type's own wizard instead of
        // the selection wizard; if that wizard listens for selections, it first gets the main
        // wizard's current selection as an event.
        Object wizard = connectWizard;
        if (connectWizard.isRestrictedToSingleSystemType()) {
            wizard = connectWizard.getSelectedWizard();
            if (wizard instanceof ISelectionChangedListener) {
                ((ISelectionChangedListener) wizard).selectionChanged(new SelectionChangedEvent(connectWizard, connectWizard.getSelection()));
            }
        }

        // The dialog is modal and parented on the active workbench window's shell.
        WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), (IWizard) wizard);
        dialog.open();
    }

    /**
     * The dialog proposes "Copy of <name>". The copy is made in okPressed only after the entry
     * passes isNameValid, and isNameValid rejects any duplicate name, including the proposed one
     * if it is already taken.
     */
    private void copyConnection(final Connection connection) {
        if (connection == null) {
            logger.error("Could not copy connection, connection is null!");
            return;
        }

        final GetNameDialog dialog = new GetNameDialog(viewer.getControl().getShell(), "Copy connection", NAME_DIALOG_MESSAGE,
                "Copy of " + connection.getName(), null) {
            @Override
            protected void okPressed() {
                connection.copy(getText());
                super.okPressed();
            }

            public String isNameValid(String name) {
                if (RSEHelper.isDuplicate(name))
                    return CONNECTION_NAME_ALREADY_IN_USE_MESSAGE;
                return null;
            }
        };
        dialog.open();
    }

    /**
     * A connected connection needs confirmation first: answering No cancels, and the other answer
     * (Yes) goes on to delete. A disconnected connection is deleted without asking.
     */
    private void deleteConnection(Connection connection) {
        if (connection == null) {
            logger.error("Could not delete connection, connection is null!");
            return;
        }

        if (connection.isConnected()) {
            Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
            String message = "Connection " + connection.getName() + " is connected.\n"
                    + "Deleting this connection will interrupt all running " + "projects that are using this connection.\n"
                    + "Are you sure you want to remove this connection?";
            int result = MessageBoxHelper.createMessageBox("Connection is connected", message, shell,
                    SWT.ICON_WARNING | SWT.YES | SWT.NO);
            if (result == SWT.NO)
                return;
        }
        connection.delete();
    }

    /**
     * The dialog starts with the current name and warns that the target will be disconnected; OK
     * calls rename only when the text differs from the current name.
     */
    private void renameConnection(final Connection connection) {
        if (connection == null) {
            logger.error("Could not rename connection, connection is null!");
            return;
        }

        final GetNameDialog dialog = new GetNameDialog(viewer.getControl().getShell(), "Rename connection", NAME_DIALOG_MESSAGE,
                connection.getName(), "Warning: Your target will be disconnected if you proceed.") {
            @Override
            protected void okPressed() {
                if (!connection.getName().equals(getText())) {
                    connection.rename(getText());
                }
                super.okPressed();
            }

            public String isNameValid(String name) {
                // This compares the dialog's current text, not the name argument, with the current
                // name; an unchanged name passes without the duplicate check, so the connection's
                // own name is accepted.
                if (connection.getName().equals(getText()))
                    return null;

                if (RSEHelper.isDuplicate(name))
                    return CONNECTION_NAME_ALREADY_IN_USE_MESSAGE;
                return null;
            }
        };
        dialog.open();
    }

    /**
     * This is a callback that will allow us to create the viewer and initialize
     * it.
     */
    public void createPartControl(Composite parent) {
        container = new Composite(parent, SWT.NONE);
        container.setLayout(new GridLayout());

        // SWT.SINGLE allows at most one selected tree item, which fits the getFirstElement calls
        // used throughout.
        viewer = new TreeViewer(container, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
        Tree tree = viewer.getTree();
        tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        tree.setLinesVisible(true);
        tree.setHeaderVisible(false);

        // Double-click toggles the connection: a disconnected one is connected in a background job
        // unless an attempt is already running, and a connected one is disconnected. A click
        // outside any cell, or on something that is not a connection, does nothing.
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDoubleClick(MouseEvent e) {
                ViewerCell cell = viewer.getCell(new Point(e.x, e.y));
                if (cell == null) {
                    return;
                }

                Object element = cell.getElement();
                if (element instanceof Connection) {
                    Connection connection = ((Connection) element);
                    if (!connection.isConnected()) {
                        // BEFORE_CONNECT: a connection attempt is in progress
                        if (connection.getConnectionState() != CommunicationsEvent.BEFORE_CONNECT) {
                            connectToTarget(connection);
                        } else {
                            String title = "Connection attempt in progress";
                            String message = connection.getName() + " connection attempt is in progress.";
                            MessageBoxHelper.createMessageBoxFromNonUiThread(title, message, SWT.ICON_WARNING);
                        }
                    } else {
                        connection.disconnect();
                    }
                }
            }
        });

        // Plain Delete with no modifier keys runs the same action as the toolbar, and only while
        // refreshSelectedConnection has left that action enabled.
        tree.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent event) {
                if (event.keyCode == SWT.DEL && event.stateMask == 0 && deleteConnectionAction.isEnabled()) {
                    deleteConnectionAction.run();
                }
            }
        });

        // Content and labels come from the contribution providers rooted at
        // ConnectionSelectionContentContributor; the comparator puts connections after the other
        // elements.
        viewer.setContentProvider(new ContributionTreeContentProvider());
        viewer.setLabelProvider(new ContributionLabelProvider(viewer));
        viewer.setComparator(new ViewContentComparator());
        viewer.setInput(new ConnectionSelectionContentContributor());

        // The actions must exist before contributeToActionBars adds them and before any listener
        // or refresh touches them.
        makeActions();
        contributeToActionBars();

        // With a project selected, a click on a supported connection makes it the shared
        // selection. A click on an unsupported one moves the tree selection back to the connection
        // already selected. With no project selected, the click only triggers a refresh.
        tree.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                if (!(event.item instanceof TreeItem)) {
                    return;
                }

                TreeItem item = (TreeItem) event.item;
                if (!(item.getData() instanceof Connection)) {
                    return;
                }

                Connection connection = (Connection) item.getData();

                if (ProjectSelectionManager.getInstance().getSelectedProject() != null) {
                    if (!ConnectionManager.getInstance().isSupportedConnection(connection)) {
                        // cancel selection change of unsupported connection
                        Connection selected = ConnectionSelectionManager.getInstance().getSelectedConnection();
                        if (selected != null) {
                            viewer.setSelection(new StructuredSelection(selected), true);
                        }
                    } else {
                        ConnectionSelectionManager.getInstance().setSelectedConnection(connection);
                    }
                } else {
                    // no project selected: just refresh
                    refresh();
                }
            }
        });

        // The context menu is rebuilt for every request, so its items match the current selection:
        // New always appears, and connection actions and any menu the connection contributes are
        // added only when a connection is selected.
        tree.addMenuDetectListener(new MenuDetectListener() {
            @Override
            public void menuDetected(MenuDetectEvent e) {
                MenuManager manager = new MenuManager();

                manager.add(newConnectionAction);

                if (viewer.getSelection() instanceof IStructuredSelection) {
                    Object element = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
                    if (element instanceof Connection) {
                        final Connection connection = ((Connection) element);

                        manager.add(connectAction);
                        manager.add(disconnectAction);

                        manager.add(new Separator());

                        if (connection instanceof IContextMenuContribution) {
                            ((IContextMenuContribution) connection).contributeContextMenu(manager);
                            manager.add(new Separator());
                        }

                        // The copy, rename and clear actions capture the connection that was
                        // selected when this menu was built.
                        Action copyAction = new Action() {
                            @Override
                            public void run() {
                                copyConnection(connection);
                            }
                        };
                        copyAction.setText(CopyConnection);
                        copyAction.setImageDescriptor(ImageDescriptors.getCopyImage());
                        manager.add(copyAction);

                        manager.add(deleteConnectionAction);

                        manager.add(new Separator());

                        Action renameAction = new Action() {
                            @Override
                            public void run() {
                                renameConnection(connection);
                            }
                        };
                        renameAction.setText(RenameConnection);
                        manager.add(renameAction);

                        Action clearAction = new Action() {
                            @Override
                            public void run() {
                                // Credentials are cleared through the RSEHelper instance for the
                                // connection's system type, keyed by the connection's host.
                                RSEHelper.getInstance(connection.getSystemTypeId()).clearConnectionCredentials(connection.getHost());
                            }
                        };
                        clearAction.setText(ClearConnection);
                        manager.add(clearAction);
                    }
                }

                // The menu always ends with a separator group named "additions".
                manager.add(new Separator("additions"));

                // createContextMenu builds a new Menu each time; the manager stored from the
                // previous request is disposed only after the new menu is set.
                tree.setMenu(manager.createContextMenu(tree));
                // the previous menu and its manager are released
                if (contextMenuManager != null) {
                    contextMenuManager.dispose();
                }
                contextMenuManager = manager;
            }
        });

        // Listeners are registered only after the viewer and the actions exist, because every
        // callback refreshes them.
        registerListeners();

        // The first refresh sets the tree selection, the action states and the connection panel.
        refresh();
    }

    /**
     * Connects in a background Job so the UI thread does not wait on connect. If the connection
     * still does not report itself connected afterwards, the job returns an ERROR status that
     * names the connection.
     */
    private void connectToTarget(final Connection connection) {
        Job connectJob = new Job("Connecting to target...") {
            @Override
            public IStatus run(IProgressMonitor monitor) {
                connection.connect();
                if (!connection.isConnected()) {
                    return new Status(IStatus.ERROR, "com.intel.core", "Failed to connect to target using connection " + connection.getName()
                            + ".");
                }
                return Status.OK_STATUS;
            }
        };
        connectJob.schedule();
    }

    /**
     * Contributes items to the view toolbar.
     */
    private void contributeToActionBars() {
        IActionBars bars = getViewSite().getActionBars();
        fillLocalToolBar(bars.getToolBarManager());
    }

    /**
     * The toolbar shows New and Delete; Delete starts disabled until a refresh finds a selection.
     */
    private void fillLocalToolBar(IToolBarManager manager) {
        manager.add(newConnectionAction);
        manager.add(deleteConnectionAction);
    }

    /**
     * Connect and Disconnect look up the selection through getSelectedConnection when they run,
     * not when they are created. Connect refuses while an attempt is in progress (BEFORE_CONNECT),
     * just as double-click does.
     */
    private void makeActions() {
        connectAction = new Action() {
            public void run() {
                Connection connection = getSelectedConnection();
                if (connection == null) {
                    logger.error("Could not trigger connection connect, connection is null.");
                    return;
                } else if (connection.getConnectionState() != CommunicationsEvent.BEFORE_CONNECT) {
                    connectToTarget(connection);
                } else {
                    String title = "Connection attempt in progress";
                    String message = connection.getName() + " connection attempt is in progress.";
                    MessageBoxHelper.createMessageBoxFromNonUiThread(title, message, SWT.ICON_WARNING);
                }
            }
        };
        connectAction.setText(ConnectConnection);

        disconnectAction = new Action() {
            @Override
            public void run() {
                Connection connection = getSelectedConnection();
                if (connection == null) {
                    logger.error("Could not trigger connection disconnect, connection is null.");
                    return;
                }
                connection.disconnect();
            }
        };
        disconnectAction.setText(DisconnectConnection);

        newConnectionAction = new Action() {
            @Override
            public void run() {
                newConnection();
            }
        };
        newConnectionAction.setText(NewConnection);
        newConnectionAction.setToolTipText(NewConnection);
        newConnectionAction.setImageDescriptor(ImageDescriptors.getNewConnectionImage());

        deleteConnectionAction = new Action() {
            @Override
            public void run() {
                deleteConnection(getSelectedConnection());
            }
        };

        deleteConnectionAction.setText(DeleteConnection);
        deleteConnectionAction.setToolTipText(DeleteConnection);
        deleteConnectionAction.setImageDescriptor(ImageDescriptors.getDeleteImage());
        // Stays disabled until refreshSelectedConnection finds a selected connection that is not
        // in the middle of connecting.
        deleteConnectionAction.setEnabled(false);
    }

    /**
     * Passing the focus request to the container.
     */
    public void setFocus() {
        container.setFocus();
    }

    /**
     * Copies the shared selection, or the tree selection when there is none, into the tree. With a
     * project selected, it then makes sure the shared selection is a connection that supports that
     * project. Synchronized, so calls on this view run one at a time.
     */
    private synchronized void refreshSelectedConnection() {
        Connection selected = getSelectedConnection();
        // Passing null clears the tree selection when no connection is selected.
        viewer.setSelection((selected != null) ? new StructuredSelection(selected) : null, true);

        ConnectionSelectionManager selectionManager = ConnectionSelectionManager.getInstance();

        IProject selectedProject = ProjectSelectionManager.getInstance().getSelectedProject();
        if (selectedProject != null) {
            // With a project selected there are three cases: a supported connection that is not
            // yet shared is published; a missing or unsupported one is replaced by the first
            // supporting connection in ConnectionManager order; otherwise nothing changes.
            // Example: selected X does not support P and the connections are [A, B], where only B
            // supports P, so B is selected in both the tree and the manager.
            if (selected != null && !selectionManager.isSelectedConnection(selected)
                    && ConnectionManager.getInstance().isSupportedConnection(selected, selectedProject)) {
                selectionManager.setSelectedConnection(selected);
            } else if (selected == null || !ConnectionManager.getInstance().isSupportedConnection(selected, selectedProject)) {
                // fall back to the first connection supporting the project
                for (Connection connection : ConnectionManager.getInstance().getConnections()) {
                    if (ConnectionManager.getInstance().isSupportedConnection(connection, selectedProject)) {
                        viewer.setSelection(new StructuredSelection(connection), true);
                        selectionManager.setSelectedConnection(connection);
                        break;
                    }
                }
            }
        }

        // The action states below use the connection found at the start of this method, not any
        // replacement chosen above.
        boolean isConnected = (selected == null) ? false : selected.isConnected();

        connectAction.setEnabled(!isConnected);
        disconnectAction.setEnabled(isConnected);
        // Delete stays disabled while a connection attempt is in progress (BEFORE_CONNECT). The
        // Delete key checks the same flag.
        deleteConnectionAction.setEnabled(selected != null && selected.getConnectionState() != CommunicationsEvent.BEFORE_CONNECT);

        // The view menu is emptied every time and refilled only by a connection that contributes
        // to it.
        IActionBars bars = getViewSite().getActionBars();
        IMenuManager menuManager = bars.getMenuManager();
        menuManager.removeAll();
        if (selected instanceof ILocalToolbarMenuContribution) {
            ((ILocalToolbarMenuContribution) selected).contributeLocalToolbarMenu(menuManager);
        }

        // The previous connection panel is always discarded; a new one is built only for a
        // connection that contributes control UI.
        if (connectionUiContainer != null && !connectionUiContainer.isDisposed()) {
            connectionUiContainer.dispose();
        }

        if (selected instanceof IControlUiContribution) {
            connectionUiContainer = new ExpandableComposite(container, ExpandableComposite.COMPACT);
            connectionUiContainer.setLayoutData(new GridData(SWT.FILL, SWT.END, true, false));

            FillLayout layout = new FillLayout();
            connectionUiContainer.setLayout(layout);

            // The content is created inside the panel, and the optional toolbar becomes the
            // panel's header text client.
            connectionUiContent = ((IControlUiContribution) selected).contributeControlUi(connectionUiContainer);

            if (selected instanceof IToolbarContribution) {
                Control toolbar = ((IToolbarContribution) selected).contributeToolbar(connectionUiContainer);
                connectionUiContainer.setTextClient(toolbar);
            }

            // Null content means no panel: the panel is disposed and the field reset, so later
            // refreshes skip disposing it.
            if (connectionUiContent == null) {
                connectionUiContainer.dispose();
                connectionUiContainer = null;
            } else {
                connectionUiContainer.setClient(connectionUiContent);
                connectionUiContainer.setText("Connection: " + selected.getName());
                // Toggling the panel lays out again from the container's parent so the tree grows
                // or shrinks, and records the state for the next rebuild.
                connectionUiContainer.addExpansionListener(new ExpansionAdapter() {
                    @Override
                    public void expansionStateChanged(ExpansionEvent e) {
                        container.getParent().layout(true, true);
                        connectionUiContainerExpanded = connectionUiContainer.isExpanded();
                    }
                });

                connectionUiContainer.setExpanded(connectionUiContainerExpanded);
            }
        }

        // A final refresh updates the labels after the selection and panel changes.
        viewer.refresh();
    }

    /**
     * May be called from any thread: the work is queued with asyncExec on the default display and
     * runs later on the UI thread, and several calls each queue their own pass.
     */
    public void refresh() {
        Display.getDefault().asyncExec(new Runnable() {

            public void run() {
                // the view may have been closed before this queued work runs
                if (viewer.getControl().isDisposed()) {
                    return;
                }
                viewer.refresh();
                refreshSelectedConnection();
                // Laying out from the parent with changed and all set to true recomputes sizes
                // after a panel was added or removed.
                container.getParent().layout(true, true);
            }

        });
    }

    /**
     * Returns the shared selection from ConnectionSelectionManager when there is one. Only when
     * there is none does it fall back to the tree's first selected element, and it returns null if
     * that element is not a connection.
     */
    private Connection getSelectedConnection() {
        Connection connection = ConnectionSelectionManager.getInstance().getSelectedConnection();
        if (connection == null && viewer.getSelection() instanceof IStructuredSelection) {
            Object element = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
            if (element instanceof Connection) {
                connection = (Connection) element;
            }
        }

        return connection;
    }
}
