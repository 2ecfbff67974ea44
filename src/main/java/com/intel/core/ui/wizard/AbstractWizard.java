package com.intel.core.ui.wizard;

import com.intel.commons.ui.UIHelper;
import com.intel.core.Activator;

import java.util.LinkedList;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Abstract class that provides an empty IWizard implementation with some
 * default methods implementations
 * 
 * 
 */
public abstract class AbstractWizard implements IWizard {

	/** The title of the window this wizard is showing */
	protected String windowTitle = "";
	/**
	 * The wizard container holding this wizard or null if not set, for more
	 * info see {@link IWizardContainer}
	 */
	protected IWizardContainer container = null;
	/** The list of pages that are available in this wizard */
	protected LinkedList<IWizardPage> pages = new LinkedList<IWizardPage>();
	/** The default image of this wizard for a page that didn't set an image */
	protected Image defaultImage = null;
	/** The current title bar color RGB value or null if not set */
	protected RGB titleBarColor = null;
	/** Is help available in this wizard */
	protected boolean isHelpAvailable = false;

	/**
	 * The default constructor that sets some standard values like the default
	 * image
	 */
	public AbstractWizard() {
		// Each wizard creates its own image instance, which dispose() releases.
		defaultImage = Activator.createImage("icons/intel_ide_16_16.png");
	}

	/**
	 * Sets if help is available in this wizard. If this is true then a help
	 * button may be shown if the wizard dialog decides so. This isn't a
	 * standard method but is used between the wizard pages and the used wizard
	 * dialog
	 * 
	 * @param isHelpAvailable
	 *            true if help is available, false otherwise
	 */
	public void setHelpAvailable(boolean isHelpAvailable) {
		this.isHelpAvailable = isHelpAvailable;
	}

	/**
	 * Add some pages to your wizard. The method is called on creation of the
	 * pages by the wizard dialog. In this base implementation nothing happens
	 */
	@Override
	public void addPages() {
	}

	/**
	 * Returns true if the wizard is ready to be finished meaning that there are
	 * no uncompleted pages anymore.
	 */
	@Override
	public boolean canFinish() {
		// An empty page list counts as finishable, since no page is incomplete.
		for (IWizardPage wEntry : pages) {
			if (!wEntry.isPageComplete())
				return false;
		}
		return true;
	}

	/**
	 * Creates the controls for all added pages. If some more code is necessary
	 * before the controls is called, override this method
	 * 
	 * @param parent
	 *            the parent control
	 * 
	 */
	public void createPageControls(Composite parent) {
		// Controls are created for every page in list order, including pages not yet shown.
		for (IWizardPage wEntry : pages) {
			wEntry.createControl(parent);
		}
	}

	/**
	 * Disposes all pages and the wizard. After this method has been called the
	 * wizard is completed destroyed and invalid
	 */
	public void dispose() {
		// Pages are disposed before the default image; the wizard must not be used afterwards.
		for (IWizardPage wEntry : pages) {
			wEntry.dispose();
		}
		defaultImage.dispose();
	}

	/**
	 * Returns the container object of this wizard
	 * 
	 * @return the container object, see {@link IWizardContainer}
	 */
	public IWizardContainer getContainer() {
		return container;
	}

	/**
	 * Returns the default image of this wizard which is initially set by this
	 * class or the wizard can set a custom image
	 * 
	 * @return the default page image of this wizard
	 */
	public Image getDefaultPageImage() {
		return defaultImage;
	}

	/**
	 * Returns the dialog settings of the plugin for this wizard
	 * 
	 * @return the settings
	 */
	public IDialogSettings getDialogSettings() {
		return Activator.getDefault().getDialogSettings();
	}

	/**
	 * Adds a new page to the end of the wizard
	 * 
	 * @param page
	 *            the page to add
	 */
	public void addPage(IWizardPage page) {
		// Null and already added pages are ignored, so each page appears once and is bound to this
		// wizard only when first added.
		if (page != null && !pages.contains(page)) {
			pages.add(page);
			page.setWizard(this);
		}
	}

	/**
	 * Adds the specified page after the given page to this wizard. Nothing
	 * happens if previous isn't part of this wizard.
	 * 
	 * @param previous
	 *            the page after which you want to add the pageToAdd
	 * @param pageToAdd
	 *            the page you want to add to the wizard after this one
	 */
	public void addPageAfter(IWizardPage previous, IWizardPage pageToAdd) {
		// Both must hold: previous is already a page of this wizard and pageToAdd is new;
		// otherwise the list is unchanged.
		if (previous != null && pages.contains(previous)) {
			if (pageToAdd != null && !pages.contains(pageToAdd)) {
				int index = pages.indexOf(previous);
				// Inserting at index + 1 places the page directly after previous, e.g. previous at
				// 0 in [A, B] gives [A, new, B].
				pages.add(++index, pageToAdd);
				pageToAdd.setWizard(this);
			}
		}
	}

	/**
	 * Removes a page from the this wizard or does nothing if this page isn't
	 * part of this wizard
	 * 
	 * @param page
	 *            the page to remove
	 */
	public void removePage(IWizardPage page) {
		// Only the list entry is removed; setWizard is not called on the page.
		if (page != null)
			pages.remove(page);
	}

	/**
	 * Gets the next page of the wizard after the current one.
	 * 
	 * @param currentPage
	 *            the current page in the wizard
	 */
	public IWizardPage getNextPage(IWizardPage currentPage) {
		// A null or unknown page gives -1 and so null, as does the last page. With three pages,
		// index 1 returns the page at 2 and index 2 returns null.
		int index = currentPage != null ? pages.indexOf(currentPage) : -1;
		if (index >= 0) {
			if (index < pages.size() - 1) {
				return pages.get(++index);
			}
		}
		return null;
	}

	/**
	 * Gets the page from this wizard that has the specified name
	 * 
	 * @param name
	 *            the name of the page you want to get
	 * @return the page with the given name or null if a page with this name
	 *         isn't part of this wizard
	 */
	public IWizardPage getPage(String name) {
		for (IWizardPage wEntry : pages) {
			// Matching is by page name, and the first page with that name wins.
			if (wEntry.getName().equals(name))
				return wEntry;
		}
		return null;
	}

	/**
	 * Gets the number of pages that are currently part of this wizard
	 * 
	 * @return the number of pages
	 */
	public int getPageCount() {
		return pages.size();
	}

	/**
	 * Returns an array with all IWizardPages that are currently part of this
	 * wizard
	 * 
	 * @return array with all the pages
	 */
	public IWizardPage[] getPages() {
		// A new array is returned, so changing it does not alter the wizard's page list.
		return pages.toArray(new IWizardPage[] {});
	}

	/**
	 * Gets the previous page of the wizard before the current one.
	 * 
	 * @param currentPage
	 *            the current page of this wizard
	 */
	public IWizardPage getPreviousPage(IWizardPage currentPage) {
		// indexOf gives -1 for a null or unknown page and 0 for the first page; both return null.
		int index = pages.indexOf(currentPage);
		if (index > 0)
			return pages.get(--index);
		return null;
	}

	/**
	 * Gets the starting page of this wizard or null if the wizard has no pages
	 */
	public IWizardPage getStartingPage() {
		if (pages.size() > 0)
			return pages.getFirst();
		return null;
	}

	/**
	 * Gets the color of the title bar of the dialog in which the wizard is
	 * shown, taken from a system color of the display.
	 * 
	 * @return the RGB color of the titlebar
	 */
	public RGB getTitleBarColor() {
		return UIHelper.getDisplay().getSystemColor(SWT.COLOR_TITLE_BACKGROUND).getRGB();
	}

	/**
	 * Returns the title text of the window this wizard is shown in
	 * 
	 * @return the window title text
	 */
	public String getWindowTitle() {
		return windowTitle;
	}

	/**
	 * Gets the handle of the wizard shell.
	 * 
	 * @return the shell containing this wizard's controls
	 */
	public Shell getShell() {
		// Without a container, the shell comes from UIHelper.
		if (container != null)
			return container.getShell();
		return UIHelper.getShell();
	}

	/**
	 * Sets the window title of the window that appears when this wizard is
	 * shown
	 * 
	 * @param newTitle
	 *            the new title to show
	 */
	public void setWindowTitle(String newTitle) {
		// A null title is ignored and the previous title kept; a set container is asked to refresh
		// its window title.
		if (newTitle != null) {
			windowTitle = newTitle;
			if (container != null)
				container.updateWindowTitle();
		}
	}

	/**
	 * Returns true if help is available in this wizard
	 * 
	 * @return true if the intention for this wizard is to support help
	 */
	public boolean isHelpAvailable() {
		return isHelpAvailable;
	}

	/**
	 * Returns true if the wizard needs a next and previous button, otherwise
	 * false
	 */
	public boolean needsPreviousAndNextButtons() {
		return true;
	}

	/**
	 * Returns true if the wizard needs a progress monitor bar, otherwise false
	 */
	public boolean needsProgressMonitor() {
		return true;
	}

	/**
	 * By default true is returned so the wizard will be closed, if this isn't
	 * the behavior you want, override this method
	 */
	public boolean performCancel() {
		return true;
	}

	/**
	 * Called when the user finishes the wizard; to be implemented by
	 * subclasses
	 */
	public abstract boolean performFinish();

	/**
	 * Sets the wizard container which is used to host the pages or null if not
	 * wanted
	 * 
	 * @param wizardContainer
	 *            the container to use or null to remove the current assigned
	 *            one
	 */
	public void setContainer(IWizardContainer wizardContainer) {
		// Null detaches the container; getShell then falls back to UIHelper and setWindowTitle no
		// longer notifies a container.
		this.container = wizardContainer;

	}

}
