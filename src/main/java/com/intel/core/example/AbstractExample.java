package com.intel.core.example;

import com.intel.commons.ui.ImageDescriptors;
import com.intel.core.platform.IPlatform;
import com.intel.core.ui.wizard.newProject.AbstractWizardCustomPage;
import com.intel.core.ui.wizard.newProject.NewProjectWizard;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * The abstract implementation of the example entry interface. If possible an example should always extend this class.
 * It contains several default implementations.
 */
public abstract class AbstractExample implements IExample {

  /**
   * Created once when the class loads and shared by every example, so disposing the image returned
   * by getImage affects all examples.
   */
  protected static final Image EXAMPLE_IMAGE = ImageDescriptors.getFileImage().createImage();
  protected final static String DEFAULT_DESCRIPTION_TEXT = "No description available for this example.";

  /**
   * The method creates the minimum UI to describe the example. A client can overwrite the method to change it or call
   * it in the own implementation.
   * 
   * @param parent the parent composite to contain the group
   */
  @Override
  public void createMinimalDescriptionUi(Composite parent) {
    Group group = new Group(parent, SWT.NONE);
    group.setLayout(new GridLayout());
    group.setText("Description");

    StyledText text = new StyledText(group, SWT.WRAP | SWT.V_SCROLL | SWT.READ_ONLY);
    text.setAlwaysShowScrollBars(false);
    text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    // The background is copied from the parent so the read-only text looks like a label rather
    // than an input field.
    text.setBackground(parent.getBackground());
    text.setEditable(false);

    String description = getDescription();
    // A null or empty description falls back to the default text, so the group is never blank.
    if (description == null || description.isEmpty()) {
      description = DEFAULT_DESCRIPTION_TEXT;
    }
    text.setText(description);
  }

  /**
   * The method adds a description UI for the example elements. By default it creates the minimal description UI.
   * 
   * Client must overwrite the method to replace the default behavior.
   * 
   * @param parent the parent composite to contain the group
   */
  @Override
  public void createDescriptionUi(Composite parent) {
    createMinimalDescriptionUi(parent);
  }

  /**
   * The method compare the example to other entries (Examples or Collections). All collections are treated as higher
   * since they can contain examples. All other entries are compared by their name (@see getName).
   * 
   * Clients should overwrite the method when they need a more complicated compare algorithm or they work with own custom
   * entries.
   * 
   * @param other the other entry to compare with
   * @return integer value: <br>
   *         {@code -1}: The other entry is a collection<br>
   *         otherwise the result of comparing the names
   */
  @Override
  public int compareTo(IEntry other) {
    // Returning -1 sorts an example before any collection. ExampleCollection returns 1 for the
    // reverse pair, which keeps the two orders consistent.
    if (other instanceof IExampleCollection) {
      return COMPARE_TO_COLLECTION_RESULT;
    }

    // This is a case-sensitive String order. Neither this name nor the other entry may be null,
    // because a null other passes the instanceof check and fails here.
    return getName().compareTo(other.getName());
  }

  /*
   * IExample interface methods
   */

  /**
   * The method gets the example image. This method can be overwritten by clients to change the default behavior.
   * 
   * @return image
   * @see IEntry
   */
  @Override
  public Image getImage() {
    return EXAMPLE_IMAGE;
  }

  /**
   * The method checks if the example supports the platform. This method can be overwritten by clients to change the
   * default behavior.
   * 
   * Default return value: true
   * 
   * @param platform The platform to check with
   * @return boolean
   * @see IExample
   */
  @Override
  public boolean supportsPlatform(IPlatform platform) {
    return true;
  }

  /**
   * The method gets the custom pages of the example.
   * 
   * @param wizard the new project wizard
   * @return an empty array of custom pages
   * @see IExample
   */
  @Override
  public AbstractWizardCustomPage[] getCustomPages(NewProjectWizard wizard) {
    // A fresh empty array, never null, so callers can iterate without a check.
    return new AbstractWizardCustomPage[] {};
  }
}
