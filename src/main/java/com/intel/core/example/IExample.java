package com.intel.core.example;

import com.intel.core.platform.IPlatform;
import com.intel.core.ui.wizard.newProject.AbstractWizardCustomPage;
import com.intel.core.ui.wizard.newProject.NewProjectWizard;

import org.eclipse.swt.widgets.Composite;

/**
 * The interface defines an example entry.
 * 
 */
public interface IExample extends IEntry {

  /**
   * The value is returned in the compare method, when the other entry is a collection.<br>
   * -1: No wrong constellation, the other constellation must be found when the collection is expanded.
   * 
   * @see IExampleCollection
   */
  public static final int COMPARE_TO_COLLECTION_RESULT = -1;

  /**
   * The method creates the UI to describe the example. It is placed below all custom content.
   * 
   * @param parent the parent composite to contain the group
   * @see IEntry
   */
  public void createDescriptionUi(Composite parent);

  /**
   * The method checks if the example supports the platform.
   * 
   * @param platform The platform to check with
   * @return boolean
   */
  public boolean supportsPlatform(IPlatform platform);

  /**
   * The method returns the custom pages of the example.
   * 
   * @param wizard the wizard to create the pages for
   * @return the custom wizard pages
   */
  public AbstractWizardCustomPage[] getCustomPages(NewProjectWizard wizard);
}
