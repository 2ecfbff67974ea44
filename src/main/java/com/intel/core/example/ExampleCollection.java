package com.intel.core.example;

import com.intel.core.platform.PlatformConfiguration;
import com.intel.core.project.AbstractProjectTypeFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * The ExampleCollection is used to arrange example entries. It is possible to nest collections.
 * 
 */
public class ExampleCollection implements IExampleCollection {

  protected static final Logger logger = LogManager.getLogger("com.intel.core");
  protected final static String DEFAULT_DESCRIPTION_TEXT = "A category is selected. Expand the category and select an example.";

  /**
   * The value is returned in the compare method, when the other entry is an example.<br>
   * 1: No wrong constellation, the other entry must be found when the collection is expanded.
   * 
   * @see IExampleCollection
   */
  public static final int COMPARE_TO_EXAMPLE_RESULT = 1;

  private final IExampleProvider provider;
  private final String id;
  private final String name;
  private final String description;
  /**
   * Keyed by ID, so children are iterated in ID order, not by name or compareTo, and each ID
   * occurs at most once.
   */
  private final TreeMap<String, IEntry> children = new TreeMap<String, IEntry>();

  /**
   * Constructor.<br>
   * <br>
   * Creates the example collection.
   * 
   * @param provider the example provider
   * @param id the ID of the example
   * @param name the name of the example
   * @param description the description of the example
   */
  public ExampleCollection(IExampleProvider provider, String id, String name, String description) {
    this.provider = provider;
    this.id = id;
    // Null becomes the literal "null", so getName never returns null. A null description then
    // shows "null" rather than the default text, which appears only for an empty description.
    this.name = name != null ? name : "null";
    this.description = description != null ? description : "null";
  }

  /**
   * Constructor.<br>
   * <br>
   * Creates the example collection, the name is the ID.
   * 
   * @param provider the example provider
   * @param id the ID of the example
   * @param description the description of the example
   */
  public ExampleCollection(IExampleProvider provider, String id, String description) {
    // With a null ID the name becomes "null".
    this(provider, id, id, description);
  }

  /**
   * The method get the ID of the element.
   * 
   * @return ID
   */
  @Override
  public String getId() {
    return id;
  }

  /**
   * The method gets the name of the element.
   * 
   * @return name
   */
  @Override
  public String getName() {
    return name;
  }

  /**
   * The method gets the image of the example collection. No image for a collection is defined.
   * 
   * Default return value: null (No image)
   * 
   * @return null
   * @see IEntry
   */
  @Override
  public Image getImage() {
    return null;
  }

  /**
   * The method gets the description of the entry.
   *
   * @return description
   */
  @Override
  public String getDescription() {
    return description;
  }

  /**
   * The method creates a description for the collection.
   * 
   * @param parent the parent composite to contain the description UI.
   */
  public void createMinimalDescriptionUi(Composite parent) {
    Group group = new Group(parent, SWT.NONE);
    group.setLayout(new GridLayout());
    group.setText("Description");

    StyledText text = new StyledText(group, SWT.WRAP | SWT.V_SCROLL | SWT.READ_ONLY);
    text.setAlwaysShowScrollBars(false);
    text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    text.setBackground(parent.getBackground());
    text.setEditable(false);

    String description = getDescription();
    if (description == null || description.isEmpty()) {
      description = DEFAULT_DESCRIPTION_TEXT;
    }
    text.setText(description);
  }

  /**
   * The method gets if the collection or its sub-collections does contain supported examples.
   * 
   * @param projectTypeFactory the project type factory
   * @param platformConfig the platform configuration
   * @return true, when at least one supported example is found
   */
  @Override
  public boolean containsSupportedExamples(AbstractProjectTypeFactory projectTypeFactory,
      PlatformConfiguration platformConfig) {

    // Handle argument failure
    if (projectTypeFactory != null && platformConfig == null) {
      logger.error("Invalid argument constellation. When a factory is specified the platform configuration can not be null.");
      return false;
    }

    // Check all entries
    for (IEntry entry : children.values()) {
      if (entry instanceof IExampleCollection) {
        IExampleCollection exampleCollection = (IExampleCollection) entry;

        if (exampleCollection.containsSupportedExamples(projectTypeFactory, platformConfig)) {
          return true;
        }
      }
      else if (entry instanceof IExample) {
        IExample example = (IExample) entry;
        // No further check of the platform or project type requested
        if (projectTypeFactory == null) {
          return true;
        }

        if (projectTypeFactory.supportsExampleProjectCreation(provider, example, platformConfig)) {
          return true;
        }
      }
      else {
        logger.error(
            "Collection contains a not supported entry. All entries must extend the AbstractExample or the ExampleCollection class." +
                "Example: {}.", entry);
      }
    }

    return false;
  }

  /**
   * The method gets if the collection or its sub-collections does contain any examples.
   * 
   * @return true, when at least one example is found
   */
  @Override
  public boolean containsExamples() {
    return containsSupportedExamples(null, null);
  }

  /**
   * The method gets all supported examples of the collection.
   * 
   * If no project type factory is provided, all examples of the collection are returned.
   * 
   * @param projectTypeFactory the project type factory
   * @param platformConfig the platform configuration
   * @return all supported examples
   */
  @Override
  public IEntry[] getSupportedExamples(AbstractProjectTypeFactory projectTypeFactory,
      PlatformConfiguration platformConfig) {

    // Handle argument failure
    if (projectTypeFactory != null && platformConfig == null) {
      logger.error("Invalid argument constellation. When a factory is specified the platform configuration can not be null.");
      return new IEntry[] {};
    }

    List<IEntry> examples = new ArrayList<IEntry>();
    // Only direct children are returned. A sub-collection is returned whole when a supported
    // example exists anywhere below it, not flattened.
    for (IEntry entry : children.values()) {

      // If it is a collection 
      if (entry instanceof IExampleCollection) {
        IExampleCollection exampleCollection = (IExampleCollection) entry;
        if (exampleCollection.containsSupportedExamples(projectTypeFactory, platformConfig)) {
          examples.add(entry);
        }
      }
      // If it is example add if it supports the project type or has no factory is set
      else if (entry instanceof IExample) {
        IExample example = (IExample) entry;
        // Add when no platform or project type set
        if (projectTypeFactory == null) {
          examples.add(entry);
          continue;
        }

        if (projectTypeFactory.supportsExampleProjectCreation(provider, example, platformConfig)) {
          examples.add(entry);
        }

      }
      else {
        logger.error(
            "Collection contains a not supported entry. All entries must extend the AbstractExample or the ExampleCollection class." +
                "Example: {}.", entry);
      }
    }

    // An empty array, never null, when nothing matches.
    return examples.toArray(new IEntry[] {});
  }

  /**
   * The method gets a list with all examples
   * 
   * @return all examples
   * @see IExampleCollection
   */
  @Override
  public IEntry[] getExamples() {
    return getSupportedExamples(null, null);
  }

  /*
   * Methods to change the collection content
   */

  /**
   * The method adds an example to the collection.
   * 
   * @param entry the example to add
   * @see IExampleCollection
   */
  @Override
  public void addEntry(IEntry entry) {
    // Check entry has extended the correct base class
    if (!(entry instanceof IExampleCollection) && !(entry instanceof IExample)) {
      logger.error("Could not add entry. All entries must extend the IExample or the IExampleCollection class." +
          " Entry: {}.", entry);
      return;
    }

    // Check example has an ID
    if (entry.getId() == null) {
      logger.error("Could not add entry. All entries must provide a valid ID." +
          "Entry: {}.", entry);
      return;
    }

    // Do not add when it has already an example with the same ID
    if (children.containsKey(entry.getId())) {
      logger.warn(
          "Could not add entry ID: {} name: {}. Collection ID:{} Name: {} does already contain a child entry with this ID.",
          entry.getId(), entry.getName(),
          getId(), getName());
      return;
    }

    children.put(entry.getId(), entry);
  }

  /**
   * The method removes an example to the collection.
   * 
   * @param entry the example to remove
   * @see IExampleCollection
   */
  @Override
  public void removeEntry(IEntry entry) {
    if (entry == null) {
      logger.error("Could not remove example. Collection: " + getName() + ", example is null.");
      return;
    }

    // The match is by ID only, so a different object with the same ID removes the stored one. The
    // ID must not be null.
    if (!children.containsKey(entry.getId())) {
      logger.warn("Could not remove example. Collection: " + getName() + " does not contain example: " + entry.getId()
          + ".");
      return;
    }

    children.remove(entry.getId());
  }

  /**
   * The method updates a entry and is of the same type. The method:<br>
   * - checks if the own entry and the entry who shall be update are of the same type.<br>
   * - calls the entry update method and returns the result.
   * 
   * @param own the own instance
   * @param other the instance with the information the own instance shall be update
   */
  protected boolean updateEntry(IEntry own, IEntry other) {
    // Update collection
    if (own instanceof IExampleCollection && other instanceof IExampleCollection) {
      return own.update(other);
    }
    // Update examples
    else if (own instanceof IExample && other instanceof IExample) {
      return own.update(other);
    }
    return false;
  }

  /**
   * The method merges all collections and examples of the root element.
   * 
   * @param rootItem the collection to merge with
   * @see IExampleProvider
   */
  public boolean merge(ExampleCollection rootItem) {
    // Merging keeps entries that are absent from rootItem. A plain update removes them.
    return update(rootItem, true);
  }

  /**
   * The method updates the entries of the collection with the entries of the other collection.
   * 
   * @param rootItem the info item to merge with
   * @param merge the merge flag
   */
  protected boolean update(ExampleCollection rootItem, boolean... merge) {

    // Handle merge flag, default false in the other case
    boolean merging = false;
    // A missing, empty or false flag all mean replace mode.
    if (merge != null && merge.length > 0 && merge[0]) {
      merging = true;
      logger.debug("Merge collection: " + getName());
    }
    else {
      logger.debug("Update collection: " + getName());
    }

    // Save the current entries
    Set<String> removeEntries = new HashSet<String>(children.keySet());

    // Iterate through all new entries
    Iterator<Map.Entry<String, IEntry>> entries = rootItem.getChildren().entrySet().iterator();
    while (entries.hasNext()) {
      Map.Entry<String, IEntry> entry = entries.next();

      // Entry is already an existing one, does not need to be removed
      removeEntries.remove(entry.getKey());

      // Update entry
      if (children.containsKey(entry.getKey())) {
        IEntry ownChild = children.get(entry.getKey());
        IEntry otherChild = entry.getValue();

        // On success the existing instance is kept. On failure the other's child object itself is
        // stored, so both collections then share it. When merging, a nested collection is merged
        // too, so its entries that the other lacks are kept.
        if (merging && (ownChild instanceof ExampleCollection) && (otherChild instanceof ExampleCollection)
            ? ((ExampleCollection) ownChild).merge((ExampleCollection) otherChild)
            : updateEntry(ownChild, otherChild)) {
          logger.debug("Update of: " + ownChild.getId() + " was successful.");
        }
        else {
          // Update was not possible
          logger.debug("Update of: " + ownChild.getId() + " failed, replaced.");
          children.put(entry.getKey(), otherChild);
        }
      }
      // Add new entries
      else {
        logger.debug("Add: " + entry.getKey() + ".");
        // New entries are stored by reference and shared with rootItem.
        children.put(entry.getKey(), entry.getValue());
      }
    }

    // If does not use the merging flag: Remove all old entries that are no longer in the collection
    if (!merging) {
      // Remove all not updated entries
      for (String removeEntryKey : removeEntries) {
        logger.debug("Removed not longer existing entry: " + removeEntryKey + ".");
        children.remove(removeEntryKey);
      }
    }

    // Always true, so a nested ExampleCollection is always updated in place and never replaced by
    // updateEntry.
    return true;
  }

  /**
   * The method updates the collection with the entries of another example collection.
   * 
   * @param other the entry with the updated data
   * @return false, when the other entry is not an ExampleCollection
   */
  @Override
  public boolean update(IEntry other) {
    // Only ExampleCollection is accepted. Other IExampleCollection implementations return false,
    // so a parent update replaces them.
    if (other instanceof ExampleCollection) {
      return update((ExampleCollection) other, false);
    }

    return false;
  }

  /**
   * Compares two entries of the example provider.<br>
   * The examples are always less than the example collection.<br>
   * 
   * @param other the entry to compare to
   * @return 1, when the other entry is not a collection<br>
   *         otherwise the result of comparing the names
   */
  @Override
  public int compareTo(IEntry other) {
    // Collections are always above examples
    if (!(other instanceof IExampleCollection)) {
      // A null other also lands here and returns 1.
      return COMPARE_TO_EXAMPLE_RESULT;
    }

    return getName().compareTo(other.getName());
  }

  /**
   * Gets the preferred perspective for the example collection.<br>
   * The method returns the C/C++ Perspective.
   * 
   * @return String
   */
  public String getPreferredPerspectiveId() {
    return "org.eclipse.cdt.ui.CPerspective";
  }

  /**
   * Gets the example provider of the example collection.<br>
   * 
   * @return IExampleProvider
   */
  public IExampleProvider getExampleProvider() {
    return provider;
  }

  /**
   * Gets all example collection children.<br>
   * 
   * Used to update the example provider.
   * 
   * @return TreeMap&lt;String, IEntry&gt;
   */
  public TreeMap<String, IEntry> getChildren() {
    // The live map is returned. Changes made through it bypass the ID and type checks in addEntry.
    return children;
  }

}
