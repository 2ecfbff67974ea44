package com.intel.core.example;

import com.intel.core.platform.PlatformConfiguration;
import com.intel.core.project.AbstractProjectTypeFactory;

/**
 * The ExampleCollection is used to arrange example entries. It is possible to nest collections.
 * 
 */
public interface IExampleCollection extends IEntry {

  /**
   * The value is returned in the compare method, when the other entry is an example.<br>
   * 1: No wrong constellation, the other entry must be found when the collection is expanded.
   * 
   * @see ExampleCollection
   */
  public static final int COMPARE_TO_EXAMPLE_RESULT = 1;

  /**
   * The method gets if the collection or its sub-collections does contain supported examples.
   * 
   * @param projectTypeFactory the project type factory
   * @param platformConfig the platform configuration
   * @return true, when at least one supported example is found
   */
  public boolean containsSupportedExamples(AbstractProjectTypeFactory projectTypeFactory,
      PlatformConfiguration platformConfig);

  /**
   * The method gets if the collection or its sub-collections does contain any examples.
   * 
   * @return true, when at least one example is found
   */
  public boolean containsExamples();

  /**
   * The method gets all supported examples of the collection.
   * 
   * @param projectTypeFactory the project type factory
   * @param platformConfig the supported platforms
   * @return all supported examples
   */
  public IEntry[] getSupportedExamples(AbstractProjectTypeFactory projectTypeFactory,
      PlatformConfiguration platformConfig);

  /**
   * The method gets a list with all examples.
   * 
   * @return IEntrys[]
   * @see IExampleCollection
   */
  public IEntry[] getExamples();

  /**
   * The method adds an example to the collection.
   * 
   * @param entry the example to add
   * @see IExampleCollection
   */
  public void addEntry(IEntry entry);

  /**
   * The method removes an example from the collection.
   * 
   * @param entry the example to remove
   * @see IExampleCollection
   */
  public void removeEntry(IEntry entry);

  /**
   * Gets the preferred perspective ID for the example collection.
   * 
   * @return String
   */
  public String getPreferredPerspectiveId();

}
