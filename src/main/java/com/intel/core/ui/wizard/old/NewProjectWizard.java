/*
 * Serves as workbench new-wizard, action delegate and command handler, opening a dialog whose
 * single page lists the registered project wizards under one category. Running it as an action or
 * command calls getWizard for a fresh instance, initialises it with no selection and opens it on
 * the active window's shell. addPages then looks up the category named by getParentCategory and
 * builds a WizardSelectionPage on it. Subclasses change the dialog by overriding the titles, the
 * category and getWizard together.
 */
package com.intel.core.ui.wizard.old;

import com.intel.core.project.ProjectWizardRegistryReader;

import java.util.HashSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler2;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.wizards.IWizardCategory;

@SuppressWarnings("restriction")
public class NewProjectWizard extends Wizard implements IWorkbenchWizard, IActionDelegate, IHandler2,
    IWizardCreatedListener, INewWizard {
    protected Logger logger = LogManager.getLogger("com.intel.core");
    private static final String NEW_PROJECT_CATEGORY = "com.intel.core.newProject";
    private static final String WINDOW_TITLE = "Create a new project";
    private static final String PAGE_TITLE = "Select a wizard to create a new project";

    /**
     * Project type ids the page accepts; an empty set lets every wizard through, since
     * getSupportedWizards in the selection page treats it that way.
     */
    private HashSet<String> supportedProjectTypeIds = new HashSet<String>();
    private WizardSelectionPage selectionPage = null;

    public NewProjectWizard() {
    }

    public NewProjectWizard(HashSet<String> supportedProjectTypeIds) {
        this.supportedProjectTypeIds = supportedProjectTypeIds;
    }

    @Override
    public void addPages() {
        ProjectWizardRegistryReader reader = ProjectWizardRegistryReader.getInstance();

        String parentCategory = getParentCategory();
        // Without a parent category, the whole registry tree from the first category is used; if
        // findCategory finds no match, root becomes null and the page shows no categories and an
        // error message.
        IWizardCategory root = reader.getFirstCategory();
        if (parentCategory != null && !parentCategory.isEmpty()) {
            root = reader.getFirstCategory().findCategory(new Path(parentCategory));
        }

        // The trigger point id is the plugin id, a dot and the extension point id, all taken from
        // the registry reader.
        selectionPage = new WizardSelectionPage(
            supportedProjectTypeIds, getTitle(), null, root,
            reader.getPlugin() + "." + reader.getExtensionPoint());

        String windowTitle = getWindowTitle();
        if (windowTitle != null) {
            setWindowTitle(windowTitle);
        }

        // Registered so wizardCreated hears of each nested wizard the page creates; dispose
        // removes it again.
        selectionPage.addWizardCreationListener(this);
        addPage(selectionPage);
    }

    @Override
    public void dispose() {
        if (selectionPage != null) {
            selectionPage.removeWizardCreationListener(this);
        }
        super.dispose();
    }

    public String getWindowTitle() {
        return WINDOW_TITLE;
    }

    public String getTitle() {
        return PAGE_TITLE;
    }

    protected IWorkbenchWizard getWizard() {
        return new NewProjectWizard();
    }

    protected String getParentCategory() {
        return NEW_PROJECT_CATEGORY;
    }

    @Override
    public boolean performFinish() {
        return false;
    }

    @Override
    public void addHandlerListener(IHandlerListener handlerListener) {
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // The action passed in is an empty anonymous Action that run ignores, so executing the
        // command only opens the dialog and returns null.
        this.run(new Action() {
        });

        return null;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isHandled() {
        return true;
    }

    @Override
    public void removeHandlerListener(IHandlerListener handlerListener) {

    }

    @Override
    public void setEnabled(Object evaluationContext) {

    }

    @Override
    public void run(IAction action) {
        // getWizard yields a new instance of the running class, so the dialog gets that subclass's
        // category and titles instead of reusing this object's pages.
        IWorkbenchWizard projectWizard = getWizard();
        if (projectWizard != null) {
            projectWizard.init(PlatformUI.getWorkbench(), null);
            // Needs an active workbench window, whose shell parents the dialog; open blocks until
            // the dialog closes.
            WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), projectWizard);
            dialog.open();
        }

    }

    @Override
    public boolean needsPreviousAndNextButtons() {
        return true;
    }

    @Override
    public void wizardCreated(Wizard wizard) {

    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {

    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {

    }

}
