package velsato.util.library.entity;

import velsato.util.display.ImageStream;
import velsato.util.library.Library;
import velsato.util.library.entry.Entry;
import velsato.util.project.IEditableContent;

/**
 * This class defines the basic properties of entities.
 *
 */
public abstract class AbstractEntity {

  /**
   * Fields are public, so writing them directly skips any subclass override of the matching
   * setter.
   */
  public String m_name;

  public IEditableContent m_sourceContent;

  public String m_domain;
  public Entry m_entry;

  /**
   * Create a new entity object.
   * 
   * @param domain
   *          the domain of the new entity
   * @param content
   *          the editable content from which the entity is originating
   */
  public AbstractEntity(String domain, IEditableContent content) {
    m_domain = domain;
    m_sourceContent = content;
  }

  /**
   * Leaves name, domain, content and entry null; getIcon and getSourceLibrary then return null.
   */
  public AbstractEntity() {
  }

  /**
   * Set the source content for the entity object. This method can be overloaded
   * to perform additional actions.
   * 
   * @param content
   *          the new source content of the entity
   */
  public void setSourceContent(IEditableContent content) {
    m_sourceContent = content;
  }

  /**
   * Set the name of the entity. This method can be overloaded to perform
   * additional actions.
   * 
   * @param name
   *          the new name of the entity
   */
  public void setName(String name) {
    m_name = name;
  }

  /**
   * Return the name of the entity
   * 
   * @return name of the entity
   */
  public String getName() {
    return m_name;
  }

  /**
   * Set the domain of the entity. This method can be overloaded to perform
   * additional actions.
   * 
   * @param domain
   *          the new domain of the entity
   */
  public void setDomain(String domain) {
    m_domain = domain;
  }

  /**
   * Return the domain of the entity
   * 
   * @return domain of the entity
   */
  public String getDomain() {
    return m_domain;
  }

  /**
   * returns the source library or null if not known
   * 
   * @return the source library or null if not known
   */
  public Library getSourceLibrary() {
    // Only EntityEditableContent knows its library. Any other content type, or a null content,
    // yields null.
    if (m_sourceContent instanceof EntityEditableContent) {
      return ((EntityEditableContent) m_sourceContent).getLibrary();
    }
    return null;
  }

  /**
   * Returns an icon for the entity type
   * 
   * @return the icon associated with the entity type or null if not known
   */
  public ImageStream getIcon() {
    // Needed for entities built with the no-argument constructor or given null content.
    if (m_sourceContent == null) {
      return null;
    }
    return m_sourceContent.getIcon();
  }

  public void setEntry(Entry entry) {
    m_entry = entry;
  }

  public Entry getEntry() {
    return m_entry;
  }
}
