package velsato.util.library.entity;

import velsato.util.component.IEntity;

/**
 * An entity reader creates a specific entity object from editable content
 * 
 */
public abstract class AbstractEntityReader {

  /**
   * Create an entity object by reading data from content.
   * 
   * @param content
   *          the content from which the entity is read.
   * 
   * @return the newly created entity object or null if the entity could not be
   *         loaded for any reason.
   */
  public abstract IEntity read(EntityEditableContent content);
}
