/*
 * Reuses the project-wizard selection dialog, narrowing it to the convert-project category and
 * giving it its own window and page titles.
 */
package com.intel.core.ui.wizard.old;

import org.eclipse.ui.IWorkbenchWizard;

@SuppressWarnings("restriction")
public class ConvertProjectWizard extends NewProjectWizard {

    private static final String CONVERT_PROJECT_CATEGORY = "com.intel.core.convertProject";
    private static final String WINDOW_TITLE = "Convert a project";
    private static final String PAGE_TITLE = "Select a wizard to convert a project";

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
        return CONVERT_PROJECT_CATEGORY;
    }

    /**
     * Returns a new instance of this class, so run opens a dialog with the convert category and
     * titles, not the base ones.
     */
    @Override
    protected IWorkbenchWizard getWizard() {
        return new ConvertProjectWizard();
    }
}
