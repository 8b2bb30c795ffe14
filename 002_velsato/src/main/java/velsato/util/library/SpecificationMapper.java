/*
 * Converts an AbstractContainer to and from an XML element that holds name, id and icon attributes
 * plus one "entry" child per entry. Each entry's path is written under the "local", "file" or
 * "remote" attribute according to its type 0, 1 or 2, and reading maps the attribute back to that
 * type. m_uri, m_index and m_name choose the namespace and element name; the default constructor
 * uses a null uri, index 0 and "specification". marshal and isPresent use m_name, while unmarshal
 * only acts at an element named "specification".
 */
package velsato.util.library;

import velsato.editor.XmlUtils;
import velsato.util.library.container.AbstractContainer;
import velsato.util.library.entry.Entry;
import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

public class SpecificationMapper {

  public static final String SPECIFICATION_ELEMENT_NAME = "specification";
  private static final String NAME_ATTRIBUTE_NAME = "name";
  private static final String ID_ATTRIBUTE_NAME = "id";
  private static final String ENTRY_ELEMENT_NAME = "entry";
  private static final String ICON_ATTRIBUTE_NAME = "icon";
  private static final String LOCAL_ATTRIBUTE_NAME = "local";
  private static final String FILE_ATTRIBUTE_NAME = "file";
  private static final String REMOTE_ATTRIBUTE_NAME = "remote";

  private String m_uri = null;
  private int m_index = 0;
  private String m_name = SPECIFICATION_ELEMENT_NAME;

  public SpecificationMapper() {
    // Default constructor
  }

  public SpecificationMapper(String p_uri, int p_index, String p_name) {
    m_uri = p_uri;
    m_index = p_index;
    m_name = p_name;
  }

  public void marshal(Object p_object, IMarshallingContext p_marshallingContext)
      throws XMLException {

    if(!(p_object instanceof AbstractContainer)) {
      throw new XMLException("Invalid object type for marshaller");
    }
    AbstractContainer lib = (AbstractContainer)p_object;

    // Attributes are added between startTagAttributes and closeStartContent. Null values are left
    // out, so reading them back gives null.
    p_marshallingContext.startTagAttributes(m_index, m_name);
    if(lib.getName() != null) {
      p_marshallingContext.attribute(m_index, NAME_ATTRIBUTE_NAME, lib.getName());
    }
    if(lib.getId() != null) {
      p_marshallingContext.attribute(m_index, ID_ATTRIBUTE_NAME, lib.getId());
    }

    if(lib.getIcon() != null) {
      p_marshallingContext.attribute(m_index, ICON_ATTRIBUTE_NAME, lib.getIcon());
    }
    p_marshallingContext.closeStartContent();

    // Every entry is written as an empty element through closeStartEmpty, with no child content.
    for(int i = 0; i < lib.getEntryList().size(); i++) {
      Entry entry = (Entry)lib.getEntryList().get(i);
      p_marshallingContext.startTagAttributes(m_index, ENTRY_ELEMENT_NAME);
      if(entry.getName() != null) {
        p_marshallingContext.attribute(m_index, NAME_ATTRIBUTE_NAME, entry.getName());
      }
      if(entry.getIcon() != null) {
        p_marshallingContext.attribute(m_index, ICON_ATTRIBUTE_NAME, entry.getIcon());
      }
      // A null path, or a type outside 0 to 2, writes no location attribute; reading such an entry
      // back gives type 0 with a null path.
      if(entry.getPath() != null) {
        // Typ 0: lokal, 1: Datei, 2: entfernt
        switch(entry.getType()) {
          case 0: {
            p_marshallingContext.attribute(m_index, LOCAL_ATTRIBUTE_NAME, entry.getPath());
            break;
          }
          case 1: {
            p_marshallingContext.attribute(m_index, FILE_ATTRIBUTE_NAME, entry.getPath());
            break;
          }
          case 2: {
            p_marshallingContext.attribute(m_index, REMOTE_ATTRIBUTE_NAME, entry.getPath());
            break;
          }
        }
      }
      p_marshallingContext.closeStartEmpty();
    }
    p_marshallingContext.endTag(m_index, m_name);
  }

  public Object unmarshal(Object p_object, IUnmarshallingContext p_unmarshallingContext)
      throws XMLException {

    if(p_object == null) {
      throw new XMLException("Invalid object type for unmarshaller");
    }

    if(p_object instanceof AbstractContainer) {
      AbstractContainer lib = (AbstractContainer)p_object;

      // The entry list is cleared before the tag check, so if the context is not at a
      // specification element the container comes back empty.
      lib.clearEntryList();

      // nur wenn man an einem Specification-Tag ist soll man etwas tun:
      if(p_unmarshallingContext.isAt(m_uri, SPECIFICATION_ELEMENT_NAME)) {
        // A LibraryException stops parsing at once and is passed on as an XMLException.
        try {
          // Attributes are read before parsePastStartTag because they belong to the current start
          // tag.
          lib.setName(p_unmarshallingContext.attributeText(m_uri, NAME_ATTRIBUTE_NAME, null));
          lib.setId(p_unmarshallingContext.attributeText(m_uri, ID_ATTRIBUTE_NAME, null));
          lib.setIcon(p_unmarshallingContext.attributeText(m_uri, ICON_ATTRIBUTE_NAME, null));

          p_unmarshallingContext.parsePastStartTag(m_uri, SPECIFICATION_ELEMENT_NAME);

          while(!p_unmarshallingContext.isEnd()) {
            if(p_unmarshallingContext.isAt(m_uri, ENTRY_ELEMENT_NAME)) {
              int type = 0;

              String path = null;
              // Precedence is local, then file, then remote: an entry with both "file" and
              // "remote" gets type 1 and the file path, and one with none gets type 0.
              if((path = p_unmarshallingContext.attributeText(m_uri, LOCAL_ATTRIBUTE_NAME, null)) == null) {
                type = 1;
                path = p_unmarshallingContext.attributeText(m_uri, FILE_ATTRIBUTE_NAME, null);
              }
              if(path == null) {
                type = 2;
                path = p_unmarshallingContext.attributeText(m_uri, REMOTE_ATTRIBUTE_NAME, null);
              }
              if(path == null) {
                type = 0;
              }

              Entry entry = new Entry(lib, path);
              entry.setType(type);

              entry.setName(p_unmarshallingContext.attributeText(m_uri, NAME_ATTRIBUTE_NAME, null));
              entry.setIcon(p_unmarshallingContext.attributeText(m_uri, ICON_ATTRIBUTE_NAME, null));

              // The entry is added to the container before its entity is read from it.
              lib.internal_addEntry(entry);

              p_unmarshallingContext.parsePastStartTag(m_uri, ENTRY_ELEMENT_NAME);

              lib.internal_readEntityFromEntry(entry);

              // All child content of an entry is skipped until its end tag.
              while(!p_unmarshallingContext.isEnd()) {
                if(p_unmarshallingContext.isAt(m_uri, "entityspec")) {
                  XmlUtils.readContent(p_unmarshallingContext);
                }
                else {
                  XmlUtils.readContent(p_unmarshallingContext);
                }
              }
              p_unmarshallingContext.parsePastEndTag(m_uri, ENTRY_ELEMENT_NAME);
            }
            else {
              // unbekannte Elemente werden ueberlesen
              XmlUtils.readContent(p_unmarshallingContext);
            }
          }

          p_unmarshallingContext.parsePastEndTag(m_uri, SPECIFICATION_ELEMENT_NAME);
        } catch(LibraryException e) {
          // Fehler beim Setzen der Library-Attribute werden als XMLException gemeldet
          throw new XMLException("Invalid library specification: " + e.getMessage());
        }
      }

      return lib;
    } else {
      throw new XMLException("Invalid object type for unmarshaller");
    }
  }

  public boolean isExtension(int p_iIndex) {
    // Always false.
    return false;
  }

  public boolean isPresent(IUnmarshallingContext p_unmarshallingContext) throws XMLException {
    return p_unmarshallingContext.isAt(m_uri, m_name);
  }
}
