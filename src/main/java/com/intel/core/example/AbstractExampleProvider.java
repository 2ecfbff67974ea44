package com.intel.core.example;

/**
 * The AbstractExampleProvider is a basic implementation of the IExampleProvider interface. It offers the possibility to
 * extend a provider by default implemented features.
 */
public abstract class AbstractExampleProvider implements IExampleProvider {

  private final IExampleCollection rootElement;
  private final StringBuilder updateError;
  private String error = null;

  protected abstract IExampleCollection createExamplesCollection();

  /**
   * The method refreshes the root element of the example provider. This is done by calling the abstract
   * createExamplesCollection method.
   * 
   * @see IExampleProvider
   */
  public void refresh() {
    // reset previous errors
    updateError.setLength(0);

    // Errors added through addUpdateError while this runs go into the buffer that was just
    // cleared, so the result reflects only this refresh.
    IExampleCollection rootElementNew = createExamplesCollection();
    // A null result keeps the previous examples instead of clearing them.
    if (rootElementNew != null) {
      // The root is updated in place so that holders of getRootElement keep a valid instance.
      rootElement.update(rootElementNew);
    }

    // has Update failed
    error = updateError.length() != 0 ? updateError.toString() : null;
  }

  /**
   * The method returns the example provider root element.
   * 
   * @return IExampleCollection
   */
  public IExampleCollection getRootElement() {
    return rootElement;
  }

  /**
   * The constructor creates the example provider. By default it does not contain any examples.
   */
  public AbstractExampleProvider() {
    // This runs before subclass fields are initialized, so implementations must not depend on
    // them.
    rootElement = createEmptyExampleCollection();
    updateError = new StringBuilder();
  }

  /**
   * Gets the level the plug-in is expanded in.
   * 
   * @return int
   */
  public int getAutoExpandLevel() {
    return 0;
  }

  /**
   * Creates an empty example collection.
   * 
   * @return IExampleCollection
   */
  protected abstract IExampleCollection createEmptyExampleCollection();

  /**
   * The method adds an update error to the register.
   * 
   * @param errorMessage the error message
   */
  protected void addUpdateError(String errorMessage) {
    // The newline goes only between messages. For example, "a" then "b" gives "a\nb".
    if (updateError.length() != 0) {
      updateError.append("\n");
    }
    updateError.append(errorMessage);
  }

  /**
   * Returns true when the last update failed.
   * 
   * @return boolean
   */
  public boolean hasUpdateFailed() {
    if (error != null) {
      return true;
    }

    return false;
  }

  /**
   * Returns the update error when the provider update failed.
   * 
   * @return String
   */
  public String getUpdateError() {
    return error;
  }
}
