// Part of the stand-in for the Eclipse Remote System Explorer API, which no registry serves, written from its callers.
package org.eclipse.rse.ui.wizards.newconnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardNode;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardSelectionPage;
import org.eclipse.rse.core.IRSESystemType;
import org.eclipse.rse.core.RSECorePlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Offers the allowed system types and hands over to the wizard of the chosen one: the wizard
 * contributed for it to {@link #EXTENSION_POINT_ID}, else {@link RSEDefaultNewConnectionWizard}.
 * A type wizard that implements ISelectionChangedListener is told the chosen type.
 */
public class RSEMainNewConnectionWizard extends Wizard implements INewWizard, ISelectionProvider {

	/** Elements "newConnectionWizard" with attributes id, class (an IWizard) and systemTypeIds
	 *  (comma-separated ids, or *). */
	public static final String EXTENSION_POINT_ID = "org.eclipse.rse.ui.newConnectionWizards"; //$NON-NLS-1$

	private IRSESystemType[] systemTypes;
	private IRSESystemType selected;
	private final Map<String, IWizard> wizards = new HashMap<>();
	private final ListenerList<ISelectionChangedListener> listeners = new ListenerList<>();

	public RSEMainNewConnectionWizard() {
		setWindowTitle("New Connection"); //$NON-NLS-1$
		setForcePreviousAndNextButtons(true);
		restrictToSystemTypes(RSECorePlugin.getDefault().getCoreRegistry().getSystemTypes());
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// nothing to take from the selection
	}

	/** Offers only these types (null entries are ignored); a single type is selected at once, else none. */
	public void restrictToSystemTypes(IRSESystemType[] types) {
		List<IRSESystemType> allowed = new ArrayList<>();
		if (types != null) {
			for (IRSESystemType type : types) {
				if (type != null && !allowed.contains(type)) {
					allowed.add(type);
				}
			}
		}
		systemTypes = allowed.toArray(new IRSESystemType[0]);
		select(systemTypes.length == 1 ? systemTypes[0] : null);
	}

	public boolean isRestrictedToSingleSystemType() {
		return systemTypes.length == 1;
	}

	/** The wizard of the selected system type (made once per main wizard), or null without a selection. */
	public IWizard getSelectedWizard() {
		return selected == null ? null : wizards.computeIfAbsent(selected.getId(), id -> createWizard(selected));
	}

	@Override
	public void addPages() {
		addPage(new SystemTypePage());
	}

	@Override
	public boolean canFinish() {
		return false; // finishing happens in the chosen type's wizard
	}

	@Override
	public boolean performFinish() {
		return true;
	}

	// ---- ISelectionProvider: the selected system type

	@Override
	public ISelection getSelection() {
		return selected == null ? StructuredSelection.EMPTY : new StructuredSelection(selected);
	}

	@Override
	public void setSelection(ISelection selection) {
		Object first = selection instanceof IStructuredSelection ? ((IStructuredSelection) selection).getFirstElement() : null;
		for (IRSESystemType type : systemTypes) {
			if (type == first) {
				select(type);
			}
		}
	}

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.remove(listener);
	}

	private void select(IRSESystemType type) {
		if (type == selected) {
			return;
		}
		selected = type;
		SelectionChangedEvent event = new SelectionChangedEvent(this, getSelection());
		for (ISelectionChangedListener listener : listeners) {
			listener.selectionChanged(event);
		}
	}

	private static IWizard createWizard(IRSESystemType type) {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		if (registry != null) {
			for (IConfigurationElement element : registry.getConfigurationElementsFor(EXTENSION_POINT_ID)) {
				if (!"newConnectionWizard".equals(element.getName()) || !matches(element.getAttribute("systemTypeIds"), type)) { //$NON-NLS-1$ //$NON-NLS-2$
					continue;
				}
				try {
					Object wizard = element.createExecutableExtension("class"); //$NON-NLS-1$
					if (wizard instanceof IWizard) {
						return (IWizard) wizard;
					}
					RSECorePlugin.log(IStatus.ERROR, element.getAttribute("class") + " is not an IWizard", null); //$NON-NLS-1$ //$NON-NLS-2$
				} catch (CoreException e) {
					RSECorePlugin.log(IStatus.ERROR, "Could not create the new-connection wizard " + element.getAttribute("id"), e); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		return new RSEDefaultNewConnectionWizard(type);
	}

	private static boolean matches(String ids, IRSESystemType type) {
		if (ids != null) {
			for (String id : ids.split(",")) { //$NON-NLS-1$
				if (id.trim().equals("*") || id.trim().equals(type.getId())) { //$NON-NLS-1$
					return true;
				}
			}
		}
		return false;
	}

	/** First page: the list of types; Next shows the chosen type's wizard. */
	private class SystemTypePage extends WizardSelectionPage {

		SystemTypePage() {
			super("systemTypes"); //$NON-NLS-1$
			setTitle("Select the connection type"); //$NON-NLS-1$
			setDescription("Choose the kind of remote system to connect to."); //$NON-NLS-1$
		}

		@Override
		public void createControl(Composite parent) {
			ListViewer list = new ListViewer(parent, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
			list.setContentProvider(ArrayContentProvider.getInstance());
			list.setLabelProvider(new LabelProvider() {
				@Override
				public String getText(Object element) {
					return ((IRSESystemType) element).getLabel();
				}
			});
			list.setInput(systemTypes);
			list.addSelectionChangedListener(e -> choose((IRSESystemType) e.getStructuredSelection().getFirstElement()));
			list.addDoubleClickListener(e -> {
				if (canFlipToNextPage()) {
					getContainer().showPage(getNextPage());
				}
			});
			if (selected != null) {
				list.setSelection(new StructuredSelection(selected));
			}
			choose(selected);
			setControl(list.getControl());
		}

		private void choose(IRSESystemType type) {
			select(type);
			if (type == null) {
				setSelectedNode(null);
				return;
			}
			IWizard wizard = getSelectedWizard();
			if (wizard instanceof ISelectionChangedListener) {
				((ISelectionChangedListener) wizard).selectionChanged(
						new SelectionChangedEvent(RSEMainNewConnectionWizard.this, getSelection()));
			}
			setSelectedNode(new IWizardNode() {
				@Override
				public IWizard getWizard() {
					return wizard;
				}

				@Override
				public boolean isContentCreated() {
					return wizard.getPageCount() > 0;
				}

				@Override
				public Point getExtent() {
					return new Point(-1, -1);
				}

				@Override
				public void dispose() {
					// the wizard dialog disposes the wizards it showed
				}
			});
		}
	}
}
