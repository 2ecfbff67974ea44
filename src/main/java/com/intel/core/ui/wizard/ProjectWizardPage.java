package com.intel.core.ui.wizard;

import com.intel.core.Activator;
import com.intel.core.ui.wizard.newProject.NewProjectWizard;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.wizards.IWizardDescriptor;
import org.eclipse.ui.wizards.IWizardRegistry;

/**
 * This class provides all functionality common to all project wizard pages. All
 * project wizard pages must extends this class to provide Intel(R) wizard design
 * style.
 * 
 * The name of the page will be associated to a label at the top of the page. This label will be displayed with a dedicated
 * text style.
 *
 */
public abstract class ProjectWizardPage extends WizardPage {

	protected static Logger logger = LogManager
			.getLogger("com.intel.core");

	/**
	 * Title to apply on Page
	 */
	public final static String PAGE_TITLE = "New Intel(R) Project";

	/**
	 * Default page image, used until a registered wizard's descriptor supplies its own.
	 */
	public final static ImageDescriptor PAGE_IMAGE_DESCRIPTOR = Activator
			.getImageDescriptor("icons/intel_ide_16_16.png");
	
	
	/**
	 * Constructor: Define a Project Wizard Page
	 * label.
	 * 
	 * @param pageName The page name
	 */
	protected ProjectWizardPage(String pageName) {
		super(pageName, PAGE_TITLE, PAGE_IMAGE_DESCRIPTOR);
	}
	
	
	/**
	 * @return the wizard descriptor that corresponds to the wizard
	 */
	private IWizardDescriptor getWizardDescriptor() {
		// Returns null unless the wizard implements IRegisteredWizard with a non-null id. The new,
		// import and export registries are searched in that order and the first match wins.
		IWizard wizard = getWizard();
		if (wizard instanceof IRegisteredWizard) {
			String wizardId = ((IRegisteredWizard) wizard).getWizardId();
			if (wizardId != null) {
				IWizardDescriptor result = null;
				IWizardRegistry registry = PlatformUI.getWorkbench()
						.getNewWizardRegistry();
				if (registry != null) {
					result = registry.findWizard(wizardId);
					if (result != null)
						return result;
				}
				registry = PlatformUI.getWorkbench().getImportWizardRegistry();
				if (registry != null) {
					result = registry.findWizard(wizardId);
					if (result != null)
						return result;
				}
				registry = PlatformUI.getWorkbench().getExportWizardRegistry();
				if (registry != null) {
					result = registry.findWizard(wizardId);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}
	
	
	/**
	 * Applies default title and image to the wizard page based on the selected
	 * wizard. You can override this to disable this behavior.
	 * 
	 * @param newWizard the new wizard
	 */
	@Override
	public void setWizard(IWizard newWizard) {
		// super.setWizard must run first, because the descriptor lookup reads the wizard back
		// through getWizard().
		super.setWizard(newWizard);
		IWizardDescriptor wizardDesc = getWizardDescriptor();
		if (wizardDesc != null) {
			// Title and image change only when a descriptor is found; otherwise the constructor
			// defaults stay.
			setTitle(wizardDesc.getLabel());
			setImageDescriptor(wizardDesc.getDescriptionImage());
		}
	}
	
	
	
	/**
	 * Add a listener to each modification of the page so it will be possible to refresh the status of 
	 * the page
	 * 
	 * @param text the {@link org.eclipse.swt.widgets.Text} object on which to attach the listener
	 */
	protected void addCheckPageIsCompleteListener(Text text) {
		text.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				validatePage();
			}
		});
	}

	
	/**
	 * Add a listener to each modification of the page so it will be possible to refresh the status of 
	 * the page
	 * 
	 * @param button the {@link org.eclipse.swt.widgets.Button} object on which to attach the listener
	 */
	protected void addCheckPageIsCompleteListener(Button button) {
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				validatePage();
			}
		});	
	}
	
	
	/**
	 * Add a listener to each modification of the page so it will be possible to refresh the status of 
	 * the page
	 * 
	 * @param treeViewer the {@link org.eclipse.jface.viewers.TreeViewer} object on which to attach the listener
	 */
	protected void addCheckPageIsCompleteListener(final TreeViewer treeViewer) {
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				validatePage();
			}
		});
	}


	/**
	 * Add a listener to the tree that will flip to the next page when double clicking on item
	 * 
	 * @param treeViewer to add the listener on
	 */
	protected void addFlipPageOnDoubleClickListener(final TreeViewer treeViewer) {
		treeViewer.getTree().addListener(SWT.MouseDoubleClick, new Listener() {

			@Override
			public void handleEvent(Event event) {
				// WizardPage allows flipping only when the page is complete and a next page
				// exists, so a double-click does nothing otherwise.
				if (canFlipToNextPage())
					getContainer().showPage(getNextPage());
			}
		});
	}

	@Override
	public void setVisible(boolean visible) {
		// Before showing, the page reloads from a NewProjectWizard and revalidates so its message
		// and completion are current; focus is set only after super has made the page visible.
		if (visible) {
			IWizard wiz = getWizard();
			if (wiz instanceof NewProjectWizard) {
				reloadPage(((NewProjectWizard) wiz));
			}
			validatePage();
		}
		super.setVisible(visible);
		if (visible) {
			setFocus();
		}
	}

	protected void reloadPage(NewProjectWizard wiz) {
	}
	
	protected void setFocus() {
	}

	/**
	 * Check some preconditions
	 * 
	 * Should be redefined in sub class to perform some precondition checks
	 * at the beginning of the page validation
	 * 
	 * @return true if some check are ok otherwise false
	 */
	protected boolean preChecks() {
		return true;
	}

	/**
	 * Check if data entered into wizard page is ok
	 * Should be redefined in sub class
	 * 
	 * @return true if wizard page can be completed otherwise false
	 */
	protected boolean checkPage() {
		return true;
	}

	/**
	 * Validate a page
	 */
	protected void validatePage() {
		// The page name becomes the message and any earlier error is cleared before the checks
		// run.
		setMessage(getName());
		setErrorMessage(null);

		// A failing precheck marks the page incomplete without calling checkPage.
		if (!preChecks()) {
			setPageComplete(false);
			return;
		}
		setPageComplete(checkPage());
	}

}
