/*
 * Shows a searchable tree of example collections and examples, limited to those ExampleManager
 * reports as supported for the current factory and platform configuration. Both the root and every
 * collection are queried through the content provider, and setFilterOptions changes the filter and
 * refreshes the tree. Collections sort before examples, and a collection whose preferred
 * perspective is the active one sorts ahead of other collections; ties fall back to
 * case-insensitive names. The constructor registers for perspective activation and example-list
 * updates, and a dispose listener removes both registrations.
 */
package com.intel.core.ui.example;

import com.intel.commons.ui.tree.AbstractTreeContentProvider;
import com.intel.core.example.ExampleManager;
import com.intel.core.example.IEntry;
import com.intel.core.example.IExample;
import com.intel.core.example.IExampleCollection;
import com.intel.core.example.IExampleUpdateListener;
import com.intel.core.platform.PlatformConfiguration;
import com.intel.core.project.AbstractProjectTypeFactory;
import com.intel.core.ui.selector.AbstractSelector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;

public class ExampleSelector extends AbstractSelector implements IPerspectiveListener {
	
	protected static Logger logger = LogManager.getLogger("com.intel.core");
	
	private final TreeViewer treeViewer;
	
	/**
	 * Both stay null until setFilterOptions is called; every supported-examples query receives
	 * them unchanged, so they decide which entries appear.
	 */
	private AbstractProjectTypeFactory factory = null;
	private PlatformConfiguration configuration = null;
	
	/**
	 * Filled lazily by getCurrentPerspectiveId, overwritten by perspectiveActivated, and read by
	 * the comparator to rank collections.
	 */
	private String currentPerspectiveId = null;
	
	/**
	 * The notification may come from any thread, so the refresh is posted with asyncExec; the
	 * disposal check covers a selector disposed before the runnable runs.
	 */
	private final IExampleUpdateListener updateListener = new IExampleUpdateListener() {
		@Override
		public void exampleListUpdated() {
			getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					if (!treeViewer.getTree().isDisposed()) {
						treeViewer.refresh();
					}
				}
			});
		}
	};
	
	/**
	 * The root input is the ExampleManager singleton; its children, and those of any collection,
	 * are only the entries supported for the current factory and configuration.
	 */
	private final ITreeContentProvider contentProvider = new AbstractTreeContentProvider() {
        @Override
        public Object[] getElements(Object inputElement) {
        	if (inputElement instanceof ExampleManager) {
        		return ExampleManager.getInstance().getSupportedExamples(factory, configuration);
        	}
        	else if (inputElement instanceof IExampleCollection) {
				return ((IExampleCollection)inputElement).getSupportedExamples(factory, configuration);
        	}
			
			return null;
        }
        
        @Override
        public boolean hasChildren(Object element) {
        	// A collection is expandable only if it holds at least one supported example, so an
        	// empty one shows no expand arrow; every other element is a leaf.
        	if (element instanceof IExampleCollection) {
        		IExampleCollection collection = (IExampleCollection)element;
        		if (collection.containsSupportedExamples(factory, configuration)) {
    				return true;
    			}
        	}
        	
        	return false;
        }
    };
    
    private final CellLabelProvider labelProvider = new CellLabelProvider() {
        @Override 
        public void update(ViewerCell cell) { 
            Object element = cell.getElement();
            if (element instanceof IEntry) {
            	IEntry entry = (IEntry)element;
            	cell.setText(entry.getName());
            	cell.setImage(entry.getImage());
            }
        }
    };
    
    /**
     * Example: with current perspective P, a collection Zeta preferring P sorts before a
     * collection Alpha preferring Q. If both prefer P, Alpha comes first by name.
     */
    private final ViewerComparator comparator = new ViewerComparator() {
		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
			if (e1 instanceof IEntry && e2 instanceof IEntry) {
				if (e1 instanceof IExample && e2 instanceof IExampleCollection)
					return 1;
				else if (e2 instanceof IExample && e1 instanceof IExampleCollection)
					return -1;
				else {
					if ((e1 instanceof IExampleCollection) && (e2 instanceof IExampleCollection)) {
						String currentPerspectiveId = getCurrentPerspectiveId();
						if (currentPerspectiveId != null) {
							String e1PreferredPerspective = ((IExampleCollection)e1).getPreferredPerspectiveId();
							String e2PreferredPerspective = ((IExampleCollection)e2).getPreferredPerspectiveId();
							// If either preference is null, both are equal, or neither matches the
							// current perspective, the name comparison below decides.
							if (e1PreferredPerspective != null && e2PreferredPerspective != null
									&& !e1PreferredPerspective.equals(e2PreferredPerspective)) {
								if (e1PreferredPerspective.equals(currentPerspectiveId)) {
									return -1;
								}
								else if (e2PreferredPerspective.equals(currentPerspectiveId)) {
									return 1;
								}
							}
						}
					}
					
					return ((IEntry)e1).getName().compareToIgnoreCase(((IEntry)e2).getName());
				}
			}
			else {
				// A pair that is not two entries is logged and treated as equal so the sort can
				// continue.
				logger.error("Comparison of wrong types, Element1: {}, Element2: {}.", e1, e2);
				return 0;
			}					
		}
	};
	
	public ExampleSelector(Composite parent) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		
		// The listener goes on the window active at construction; with no active window,
		// perspective changes are not tracked here.
		IWorkbenchWindow workbenchWindow =
		        PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (workbenchWindow != null) {
        	workbenchWindow.addPerspectiveListener(this);
        }
		
		PatternFilter filter = new PatternFilter() {
			@Override
			protected boolean isLeafMatch(Viewer viewer, Object element) {
				if(element != null) {
					String elementString = element.toString();
					if(elementString != null && !elementString.isEmpty()) {
						String[] splitted = elementString.split(";");
						for(String split : splitted) {
							if(wordMatches(split))
							 return true;
						}
					}
				}
				
				return false;
			}
		};
		
		filter.setIncludeLeadingWildcard(true);
		
		FilteredTree filteredTree = new FilteredTree(this, SWT.SINGLE | SWT.FULL_SELECTION, filter, true);
		
		treeViewer = filteredTree.getViewer();
		
		filteredTree.setInitialText("Search Example");
		
		treeViewer.setContentProvider(contentProvider);
		treeViewer.setLabelProvider(labelProvider);
		treeViewer.setComparator(comparator);
		
		// Providers and comparator are set first so the first build is already filtered and
		// sorted; the expansion loop below needs the top-level items this call creates.
		treeViewer.setInput(ExampleManager.getInstance());
		
		// Each top-level collection is opened to the depth its provider requests; this runs only
		// at construction.
		TreeItem[] items = treeViewer.getTree().getItems();
		for (TreeItem item : items) {
			Object data = item.getData();
			if (data instanceof IExampleCollection) {
				IExampleCollection collection = (IExampleCollection)data;
				int autoExpandLevel = collection.getExampleProvider().getAutoExpandLevel();
				treeViewer.expandToLevel(collection, autoExpandLevel);
			}
		}
		
		treeViewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				ISelection selection = event.getSelection();
				
				if ( ! (selection instanceof IStructuredSelection) )
					return;
				
				Object element = ((IStructuredSelection) selection).getFirstElement();
				
				// Double-clicking an expandable collection toggles it: an open one collapses with
				// all descendants, a closed one opens one level.
				if ((element != null) && contentProvider.hasChildren(element)) {
					if (treeViewer.getExpandedState(element))
						treeViewer.collapseToLevel(element, AbstractTreeViewer.ALL_LEVELS);
					else
						treeViewer.expandToLevel(element, 1);
				}
			}
		});
		
		// The dispose listener below undoes this and the perspective registration, so neither
		// source keeps calling a disposed selector.
		ExampleManager.getInstance().addUpdateListener(updateListener);
		addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                // the window the listener was added to, whichever window is active now
                if (workbenchWindow != null) {
                	workbenchWindow.removePerspectiveListener(ExampleSelector.this);
                }
                ExampleManager.getInstance().removeUpdateListener(updateListener);
            }
        });
	}
	
	@Override
	public TreeViewer getTreeViewer() {
		return treeViewer;
	}
	
	/**
	 * Both values are replaced together, and the refresh makes the content provider re-query
	 * supported examples.
	 */
	public void setFilterOptions(AbstractProjectTypeFactory factory, PlatformConfiguration configuration) {
		this.factory = factory;
		this.configuration = configuration;
		treeViewer.refresh();
	}
	
	private String getCurrentPerspectiveId() {
		
		// Once cached, the id changes only through perspectiveActivated.
		if (currentPerspectiveId != null) {
			return currentPerspectiveId;
		}
		
		// Display.getCurrent is non-null only on the UI thread; off that thread, or with no active
		// window, page or perspective, this returns null without caching, and collections sort by
		// name alone.
		Display display = Display.getCurrent();
		if (display != null) {
			IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (workbenchWindow != null) {
				IWorkbenchPage page = workbenchWindow.getActivePage();
				if (page != null) {
					IPerspectiveDescriptor perspective = page.getPerspective();
					if (perspective != null) {
						currentPerspectiveId = perspective.getId();
						return currentPerspectiveId;
					}
				}
			}
		}
		
		return null;
	}

	@Override
	public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
		// The refresh re-sorts so collections preferring the newly active perspective move to the
		// top.
		if (perspective != null) {
			currentPerspectiveId = perspective.getId();
			if (!treeViewer.getControl().isDisposed()) {
				 treeViewer.refresh();
			}
		}
	}

	@Override
	public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspective, String changeId) {
		// nothing to do
	}
}
