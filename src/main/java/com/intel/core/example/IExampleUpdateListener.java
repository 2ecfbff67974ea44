package com.intel.core.example;

/**
 * The listener to get updates of the example provider content.
 * 
 */
public interface IExampleUpdateListener {

  /**
   * The method is called when the example providers are updated.
   */
  public void exampleListUpdated();
}
