package com.intel.core.example;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * The IEntry is an abstract interface for all entries. Currently they are collections or examples.
 */
public interface IEntry extends Comparable<IEntry> {

  /**
   * The method returns the ID of the entry.
   * 
   * @return ID
   */
  public String getId();

  /**
   * The method returns the name of the entry.
   * 
   * @return name
   */
  public String getName();

  /**
   * The method returns the image of the entry.
   * 
   * @return image
   * @see IEntry
   */
  public Image getImage();

  /**
   * The method returns the description of the entry.
   *
   * @return description
   */
  public String getDescription();

  /**
   * The method creates the minimal example description UI. It is placed above all custom content.
   *
   * @param parent the parent composite to contain the group
   */
  public void createMinimalDescriptionUi(Composite parent);

  /**
   * The method updates an existing instance.<br>
   * The method updates all information but the provider, ID.
   * 
   * @param other the entry with the updated data
   */
  public boolean update(IEntry other);

  /**
   * The method returns the example provider.
   * 
   * @return example provider
   */
  public IExampleProvider getExampleProvider();
}
