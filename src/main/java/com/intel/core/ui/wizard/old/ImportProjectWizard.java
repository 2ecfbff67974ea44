/*
 * Reuses the project-wizard selection dialog, narrowing it to the import-project category and
 * giving it its own window and page titles.
 */
package com.intel.core.ui.wizard.old;

import org.eclipse.ui.IWorkbenchWizard;

@SuppressWarnings("restriction")
public class ImportProjectWizard extends NewProjectWizard {

    private static final String IMPORT_PROJECT_CATEGORY = "com.intel.core.importProject";
    private static final String WINDOW_TITLE = "Import a project";
    private static final String PAGE_TITLE = "Select a wizard to import a project";

    @Override
    public String getWindowTitle() {
        return WINDOW_TITLE;
    }

    @Override
    public String getTitle() {
        return PAGE_TITLE;
    }

    @Override
    protected String getParentCategory() {
        return IMPORT_PROJECT_CATEGORY;
    }

    /**
     * Returns a new instance of this class, so run opens a dialog with the import category and
     * titles, not the base ones.
     */
    @Override
    protected IWorkbenchWizard getWizard() {
        return new ImportProjectWizard();
    }
}
