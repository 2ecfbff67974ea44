package com.intel.core.example;

/**
 * The definition of the IExampleProvider interface. It must be implemented by each plug-in who wants to extend the
 * example functionality.
 */
public interface IExampleProvider {

  /**
   * Gets the name of the plug-in.
   * 
   * @return String
   */
  public String getName();

  /**
   * Gets the level the plug-in is set to auto-expand. The value is the number of levels of descendant elements of a
   * tree element that should automatically be expanded (if they have any children).<br>
   * 0: Equals to setting the entry to not being expanded.
   * 
   * @return int
   */
  public int getAutoExpandLevel();

  /**
   * Gets the description of the plug-in.
   *
   * @return String
   */
  public String getDescription();

  /**
   * Gets the root element of the example provider. Examples can be found there.
   * 
   * @return IExampleCollection
   * @see IExampleCollection
   */
  public IExampleCollection getRootElement();

  /**
   * The method refreshes the examples of the plug-in.
   * 
   */
  public void refresh();

  /**
   * Returns true when the last update failed. The set of examples may not be up to date anymore.
   * 
   * @return boolean
   */
  public boolean hasUpdateFailed();

  /**
   * Returns the update error in case the last update failed.
   * 
   * @return String
   */
  public String getUpdateError();
}
