/*
 * Builds a wizard page with a tree of wizard categories beside a scrollable description, limited
 * to wizards whose projectTypeId is in the supported set. Selecting a tree item runs initWizard,
 * which either wraps the wizard in a node for the base page to open next or shows the category's
 * description; double-clicking a wizard with pages moves on to it. When root holds exactly one
 * supported wizard, createControl preselects it and can jump straight to its first page.
 * Registered IWizardCreatedListener objects hear of each nested wizard a node creates.
 */
package com.intel.core.ui.wizard.old;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.dialogs.WizardCollectionElement;
import org.eclipse.ui.internal.dialogs.WorkbenchWizardElement;
import org.eclipse.ui.internal.dialogs.WorkbenchWizardNode;
import org.eclipse.ui.internal.dialogs.WorkbenchWizardSelectionPage;
import org.eclipse.ui.model.AdaptableList;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.wizards.IWizardCategory;
import org.eclipse.ui.wizards.IWizardDescriptor;

@SuppressWarnings("restriction")
public class WizardSelectionPage extends WorkbenchWizardSelectionPage {

    /**
     * Name of the child element under a category's configuration element whose value is shown when
     * that category is selected.
     */
    private static final String CATEGORY_DESCRIPTION_KEY = "description";
    private StyledText description = null;
    private Tree tree = null;
    private Composite styledTextComposite;
    private TreeViewer treeViewer = null;
    private ScrolledComposite descriptionScrolledComposite;
    private IWizardCategory root;
    /**
     * Told in order of registration each time a node creates its wizard; duplicates are kept, and
     * removal drops only the first match.
     */
    private ArrayList<IWizardCreatedListener> listeners= new ArrayList<IWizardCreatedListener>();
    /**
     * An empty set turns off filtering by project type.
     */
    private HashSet<String> supportedProjectTypeIds;

    private static final int DEFAULT_HEIGHT = 400;
    private static final int DEFAULT_WIDTH = 300;
    /**
     * Cleared when createControl skips ahead to the only supported wizard, so setVisible then
     * keeps this page from being shown.
     */
    private boolean showPage = true;

    /**
     * Feeds the tree from an AdaptableList of top-level categories, hiding nested categories that
     * hold no supported wizard at any depth.
     */
    private class ContentProvider implements ITreeContentProvider {

        private AdaptableList input = null;

        @Override
        public void dispose() {
            input = null;
        }

        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            // Input of any other type is ignored and the earlier list is kept.
            if (newInput instanceof AdaptableList) {
                input = (AdaptableList) newInput;
            }
        }

        @Override
        public Object[] getElements(Object inputElement) {
            // Top-level items come straight from the stored input list, without the
            // supported-wizard check that getChildren applies; this relies on inputChanged having
            // stored an AdaptableList.
            return input.getChildren();
        }

        @Override
        public Object[] getChildren(Object parentElement) {
            ArrayList<Object> children = new ArrayList<Object>();

            // A subcategory stays only when getSupportedWizards finds at least one wizard in it at
            // any depth; the element's own wizards are all added, after its categories.
            if (parentElement instanceof WizardCollectionElement) {
                WizardCollectionElement wizardElement = (WizardCollectionElement) parentElement;
                for (IWizardCategory category : wizardElement.getCategories()) {
                    if (category instanceof WizardCollectionElement &&
                            getSupportedWizards((WizardCollectionElement) category).size() > 0) {
                        children.add(category);
                    }
                }
                for (IWizardDescriptor wizard : wizardElement.getWizards()) {
                    children.add(wizard);
                }
            } else if (parentElement instanceof AdaptableList) {
                // An AdaptableList parent gets the same category check but contributes no wizards.
                AdaptableList list = (AdaptableList) parentElement;
                for (Object object : list.getChildren()) {
                    if (object instanceof WizardCollectionElement &&
                        getSupportedWizards((WizardCollectionElement) object).size() > 0) {
                        children.add(object);
                    }
                }
            }

            return children.toArray(new Object[0]);
        }

        @Override
        public Object getParent(Object element) {
            // Only categories with no parent collection map back to the input list; every other
            // element, wizards included, reports no parent.
            if (element instanceof WizardCollectionElement) {
                Object parent = ((WizardCollectionElement) element).getParentCollection();
                if (parent == null) {
                    return input;
                }
                return null;
            }
            return null;
        }

        @Override
        public boolean hasChildren(Object element) {
            // Counts every subcategory and wizard, without the supported-wizard filter that
            // getChildren uses.
            if (element instanceof WizardCollectionElement) {
                if (((WizardCollectionElement) element).getCategories().length > 0 ||
                        ((WizardCollectionElement) element).getWizards().length > 0) {
                    return true;
                } else {
                    return false;
                }
            } else if (element instanceof AdaptableList) {
                if (((AdaptableList) element).size() > 0) {
                    return true;
                } else {
                    return false;
                }
            }
            return false;
        }
    }

    /**
     * Root and the supported ids are kept for createControl; currentSelection may be null, as
     * NewProjectWizard passes it.
     */
    public WizardSelectionPage(HashSet<String> supportedProjectTypeIds, String title, IStructuredSelection currentSelection,
            IWizardCategory root, String triggerPointId) {
        super(title, PlatformUI.getWorkbench(), currentSelection, null, triggerPointId);
        this.supportedProjectTypeIds = supportedProjectTypeIds;
        this.root = root;
        this.setTitle(title);
    }

    /**
     * Called on resize and on every text change: re-lays the text composite, measures its height
     * at the current client width and sets that as the scroller's minimum, so a vertical bar
     * appears once the text outgrows the view. Example: width 300 and a measured height of 620
     * give a minimum of 295 by 620.
     */
    private void layoutDescription() {
        styledTextComposite.layout(true);
        // Get the size of the description area
        int width = styledTextComposite.getClientArea().width;
        // Get the computed size for a given width
        Point p = styledTextComposite.computeSize(width, SWT.DEFAULT);
        // Tell the scrol composite about our size
        descriptionScrolledComposite.setMinSize(width - 5, p.y);
    }

    /**
     * Creates the controls of this page.
     */
    @Override
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        // Two equal columns: the labels fill the first row, then one bordered white box spans both
        // and holds the tree and the description side by side in its own two-column grid.
        GridLayout gridLayout = new GridLayout(2, true);
        composite.setLayout(gridLayout);
        composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

        Label templateLabel = new Label(composite, SWT.NULL);
        templateLabel.setText("Wizards:"); //$NON-NLS-1$

        Label descriptionLabel = new Label(composite, SWT.NONE);
        descriptionLabel.setText("Description:"); //$NON-NLS-1$
        GridData descriptionLabelGridData = new GridData();
        descriptionLabelGridData.horizontalIndent = 5;
        descriptionLabel.setLayoutData(descriptionLabelGridData);

        final Composite treeComposite = new Composite(composite, SWT.BORDER);
        GridLayout treeGridLayout = new GridLayout(2, true);
        treeGridLayout.marginLeft = 5;
        treeGridLayout.marginHeight = 5;
        treeComposite.setLayout(treeGridLayout);
        treeComposite.setBackground(treeComposite.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        treeComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 2, 1));

        // SINGLE selection is why getCurrentSelection and getCurrentCategory only read the first
        // element.
        tree = new Tree(treeComposite, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
        treeViewer = new TreeViewer(tree);
        treeViewer.setContentProvider(new ContentProvider());
        treeViewer.setLabelProvider(new WorkbenchLabelProvider());
        GridData treeGridData = new GridData(GridData.FILL, GridData.FILL, true, true);
        treeGridData.verticalSpan = 3;
        treeGridData.heightHint = DEFAULT_HEIGHT;
        treeGridData.widthHint = DEFAULT_WIDTH;
        tree.setLayoutData(treeGridData);
        // Opens categories up to three levels deep when the input is set.
        treeViewer.setAutoExpandLevel(3);
        treeViewer.addSelectionChangedListener(new SelectionChangedListener());
        treeViewer.addDoubleClickListener(new IDoubleClickListener() {
            @Override
            public void doubleClick(DoubleClickEvent event) {
                // The selection is set again before reading it so getCurrentSelection sees the
                // double-clicked item; only a wizard that declares pages advances, to the page the
                // selected node leads to.
                ISelection selection = event.getSelection();
                if (selection instanceof IStructuredSelection) {
                    treeViewer.setSelection(selection);
                    IWizardDescriptor wizardDescriptor = getCurrentSelection();
                    if (wizardDescriptor != null) {
                        if (wizardDescriptor.hasPages()) {
                            getContainer().showPage(getNextPage());
                        }
                    }
                }
            }
        });

        // Scroller for the description; layoutDescription replaces this starting minimum size once
        // the content is measured.
        descriptionScrolledComposite = new ScrolledComposite(treeComposite, SWT.V_SCROLL);
        descriptionScrolledComposite.setAlwaysShowScrollBars(false);
        descriptionScrolledComposite.setExpandHorizontal(true);
        descriptionScrolledComposite.setExpandVertical(true);
        descriptionScrolledComposite.setMinSize(DEFAULT_WIDTH - 5, DEFAULT_HEIGHT - 5);
        GridLayout descriptionScrolledCompositeLayout = new GridLayout(1, true);
        descriptionScrolledCompositeLayout.marginHeight = 0;
        descriptionScrolledCompositeLayout.marginBottom = 0;
        descriptionScrolledComposite.setLayout(descriptionScrolledCompositeLayout);
        GridData descriptionScrolledCompositeGridData = new GridData(GridData.FILL, GridData.FILL, true, true);
        descriptionScrolledCompositeGridData.verticalSpan = 3;
        descriptionScrolledCompositeGridData.heightHint = DEFAULT_HEIGHT;
        descriptionScrolledCompositeGridData.widthHint = DEFAULT_WIDTH;
        descriptionScrolledComposite.setLayoutData(descriptionScrolledCompositeGridData);
        descriptionScrolledComposite.setBackground(descriptionScrolledComposite.getDisplay().getSystemColor(SWT.COLOR_WHITE));

        styledTextComposite = new Composite(descriptionScrolledComposite, SWT.NONE);
        styledTextComposite.setBackground(styledTextComposite.getDisplay().getSystemColor(SWT.COLOR_WHITE));

        GridLayout styledTextCompositeLayout = new GridLayout();
        styledTextCompositeLayout.marginHeight = 0;
        styledTextCompositeLayout.marginBottom = 0;
        styledTextComposite.setLayout(styledTextCompositeLayout);

        description = new StyledText(styledTextComposite, SWT.MULTI | SWT.READ_ONLY | SWT.RESIZE | SWT.WRAP);
        // Disabled and read-only, so the text is display-only; the margins and line spacing feed
        // into the height layoutDescription measures.
        description.setEnabled(false);
        description.setBackground(PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
        description.setLineSpacing(2);
        description.setMargins(10, 10, 20, 10);
        GridData descriptionGridData = new GridData(GridData.FILL, GridData.FILL, true, true);
        description.setLayoutData(descriptionGridData);

        setControl(composite);

        styledTextComposite.addControlListener(new ControlAdapter() {
            // Guards against re-entry, because layoutDescription changes sizes, which can fire
            // this listener again while it is still running.
            private boolean resizing = false;

            @Override
            public void controlResized(ControlEvent e) {
                if (!resizing) {
                    resizing = true;
                    layoutDescription();
                    resizing = false;
                }
            }
        });

        // Each setText in initWizard fires this, so the scroll height follows the new description.
        description.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                layoutDescription();
            }
        });

        // Gives the content its natural size before it is handed to the scroller.
        styledTextComposite.setSize(styledTextComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        descriptionScrolledComposite.setContent(styledTextComposite);

        // Only direct subcategories of root become tree roots; wizardsAvailable sums the supported
        // wizards under them, so wizards placed directly on root don't count toward it.
        ArrayList<Object> wizardCategories = new ArrayList<Object>();
        int wizardsAvailable = 0;
        if (root != null) {
            IWizardCategory[] children = root.getCategories();
            for (int i = 0; i < children.length; i++) {
                if (children[i] instanceof WizardCollectionElement) {
                    wizardCategories.add(children[i]);
                    wizardsAvailable += getSupportedWizards((WizardCollectionElement) children[i]).size();
                }
            }
        }

        AdaptableList adaptableTypeList = new AdaptableList(wizardCategories);
        treeViewer.setInput(adaptableTypeList);

        // Preselects the first supported wizard in depth-first order, a category's own wizards
        // before its subcategories', which also fills the description. Example: if exactly one
        // supported wizard exists under root, this page hides itself and opens that wizard's first
        // page.
        if (root instanceof WizardCollectionElement) {
            List<WorkbenchWizardElement> wizards = getSupportedWizards((WizardCollectionElement) root);
            if (wizards.size() > 0) {
                WorkbenchWizardElement wizard = wizards.get(0);
                initWizard(wizard);
                // canFlipToNextPage depends on the node that initWizard set just above.
                if (wizards.size() == 1 && canFlipToNextPage()) {
                    final IWizardPage wizardPage = getNextPage();
                    if (wizardPage != null) {
                        showPage = false;
                        // Runs later on the UI thread, after the current creation call returns;
                        // clearing the previous page removes the Back step to this hidden page,
                        // and updateButtons refreshes the button states.
                        Display.getDefault().asyncExec(new Runnable() {
                            @Override
                            public void run() {
                                getContainer().showPage(wizardPage);
                                wizardPage.setPreviousPage(null);
                                getContainer().updateButtons();
                            }
                        });
                    }
                }
            }
        }

        // Shown when the filter leaves no wizard in any subcategory of root, including when root
        // is null.
        if (wizardsAvailable == 0) {
            setErrorMessage("This feature is not supported on this platform.");
        }
    }

    @Override
    public void setVisible(boolean visible) {
        // Hiding always passes through; showing is suppressed once createControl has skipped ahead
        // to a single wizard.
        if (!visible || showPage) {
            super.setVisible(visible);
        }
    }

    /**
     * Returns the selected item only when it is a wizard descriptor; a category or an empty
     * selection gives null, which initWizard treats as a category pick.
     */
    private IWizardDescriptor getCurrentSelection() {
        ISelection selection = treeViewer.getSelection();
        if (selection instanceof StructuredSelection) {
            Object element = ((StructuredSelection) selection).getFirstElement();
            if (element instanceof IWizardDescriptor) {
                return ((IWizardDescriptor) element);
            }
            return null;
        }
        return null;
    }

    /**
     * Counterpart of getCurrentSelection for categories: null when nothing or a wizard is
     * selected.
     */
    private WizardCollectionElement getCurrentCategory() {
        ISelection selection = treeViewer.getSelection();
        if (selection instanceof StructuredSelection) {
            Object element = ((StructuredSelection) selection).getFirstElement();
            if (element instanceof WizardCollectionElement) {
                return ((WizardCollectionElement) element);
            }
            return null;
        }
        return null;
    }

    /**
     * Collects, depth-first, the wizards of this category and all its subcategories. A wizard is
     * kept when it is a WorkbenchWizardElement with a configuration element and the supported set
     * is empty or holds its projectTypeId attribute. Example: with ids {"x"}, a wizard declaring x
     * is kept, while one declaring y or no id is dropped.
     */
    private LinkedList<WorkbenchWizardElement> getSupportedWizards(WizardCollectionElement category) {
        LinkedList<WorkbenchWizardElement> wizards = new LinkedList<WorkbenchWizardElement>();
        for (IWizardDescriptor descriptor: category.getWizards()) {
            if (descriptor instanceof WorkbenchWizardElement) {
                IConfigurationElement configurationElement = ((WorkbenchWizardElement) descriptor).getConfigurationElement();
                if (configurationElement != null) {
                    String projectTypeId = configurationElement.getAttribute("projectTypeId");
                    if (supportedProjectTypeIds.isEmpty() || (projectTypeId != null &&
                            supportedProjectTypeIds.contains(projectTypeId))) {
                        wizards.add((WorkbenchWizardElement) descriptor);
                    }
                }
            }
        }
        for (IWizardCategory currentCategory: category.getCategories()) {
            if (currentCategory instanceof WizardCollectionElement) {
                wizards.addAll(getSupportedWizards((WizardCollectionElement) currentCategory));
            }
        }

        return wizards;
    }

    /**
     * Either wraps the chosen wizard in a node for the base page to open next and shows its
     * description, or, for null, clears the node and shows the selected category's description if
     * it has one.
     */
    private void initWizard(IWizardDescriptor descriptor) {
        if (descriptor != null) {
            WorkbenchWizardNode wizardNode = new WorkbenchWizardNode(this, descriptor) {
                @Override
                public IWorkbenchWizard createWizard() throws CoreException {
                    // wizardElement is the descriptor given to the node; a JFace Wizard is titled
                    // with its label and each registered listener is told before it is returned,
                    // while any other wizard is returned as created.
                    IWorkbenchWizard workbenchWizard = wizardElement.createWizard();
                    if (workbenchWizard instanceof Wizard) {
                        Wizard wizard = (Wizard) workbenchWizard;
                        if (wizardElement.getLabel() != null) {
                            wizard.setWindowTitle(wizardElement.getLabel());
                        }
                        for(IWizardCreatedListener listener : listeners){
                            listener.wizardCreated(wizard);
                        }

                        return workbenchWizard;
                    }
                    return workbenchWizard;
                }
            };

            if (description != null) {
                String currentDescription = descriptor.getDescription();
                if (currentDescription != null && !currentDescription.isEmpty()) {
                    description.setText(currentDescription);
                    if (description.getLineCount() > 0) {
                        // Indents the first line by 5 pixels, then sets the same wrap indent on
                        // every line of the new text.
                        description.setLineIndent(0, 1, 5);
                        description.setLineWrapIndent(0, description.getLineCount(), 5);
                        description.setVisible(true);
                    }
                } else {
                    // A missing or empty description clears the text; the node is still selected
                    // below.
                    description.setText("");
                }
            }
            setSelectedNode(wizardNode);
        } else {
            // Until createControl has built the description widget, a null descriptor changes
            // nothing, not even the selected node.
            if (description != null) {
                description.setText("");
                setSelectedNode(null);
                WizardCollectionElement category = getCurrentCategory();
                if (category != null) {
                    // Reads the first description child of the category's configuration element; a
                    // category without one leaves the text empty.
                    IConfigurationElement[] elements = category.getConfigurationElement().getChildren(CATEGORY_DESCRIPTION_KEY);
                    if (elements.length > 0) {
                        String currentDescription = elements[0].getValue();
                        if (currentDescription != null) {
                            description.setText(currentDescription);
                        }
                    }
                }
            }
        }
    }

    private class SelectionChangedListener implements ISelectionChangedListener {
        @Override
        public void selectionChanged(final SelectionChangedEvent event) {
            // Each tree selection change re-runs initWizard, so the next-page node and the
            // description follow the tree.
            initWizard(getCurrentSelection());
        }
    }

    /**
     * NewProjectWizard adds itself here in addPages and removes itself in dispose.
     */
    public void addWizardCreationListener(IWizardCreatedListener listener) {
        listeners.add(listener);
    }

    public void removeWizardCreationListener(IWizardCreatedListener listener) {
        listeners.remove(listener);
    }
}
