/*
 * Converts a LibraryBase to and from a specification XML element that carries name, id and icon
 * attributes and one entry child per SpecificationEntry. Writing maps each entry's kind to the
 * attribute that holds its path. Reading resets the library, rebuilds its entries from those
 * attributes and skips any other content.
 */
package velsato.tools.MelodyEdit;

import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;
import velsato.util.xml.oldtools.CompatibilityTools;

public final class SpecificationMarshaller
{
  private String namespace = null;

  private int namespaceIndex = 0;

  private String rootTag = "specification";

  public final void marshal(Object object, IMarshallingContext context)
      throws XMLException
  {
    if (object != null && object instanceof LibraryBase)
    {
      LibraryBase library = (LibraryBase) object;
      context.startTagAttributes(namespaceIndex, this.rootTag);
      if (library.name != null)
      {
        context.attribute(namespaceIndex, "name", library.name);
      }

      if (library.id != null)
      {
        context.attribute(namespaceIndex, "id", library.id);
      }

      if (library.icon != null)
      {
        context.attribute(namespaceIndex, "icon", library.icon);
      }

      context.closeStartContent();

      // Each entry is written as an empty element, so nothing nested inside an entry is produced.
      for (int i = 0; i < library.entries.size(); ++i)
      {
        SpecificationEntry entry = (SpecificationEntry) library.entries.get(i);
        context.startTagAttributes(namespaceIndex, "entry");
        if (entry.name != null)
        {
          context.attribute(namespaceIndex, "name", entry.name);
        }

        if (entry.iconPath != null)
        {
          context.attribute(namespaceIndex, "icon", entry.iconPath);
        }

        if (entry.path != null)
        {
          // Kinds other than 0, 1 and 2 write no path attribute, and the entry reads back as kind
          // 0 with a null path.
          switch (entry.kind)
          {
            case 0:
              context.attribute(namespaceIndex, "local", entry.path);
              break;
            case 1:
              context.attribute(namespaceIndex, "file", entry.path);
              break;
            case 2:
              context.attribute(namespaceIndex, "remote", entry.path);
          }
        }

        context.closeStartEmpty();
      }

      context.endTag(namespaceIndex, this.rootTag);
    }
    else
    {
      throw new XMLException("Invalid object type for marshaller");
    }
  }

  public final Object unmarshal(Object object, IUnmarshallingContext context)
      throws XMLException
  {
    if (object == null)
    {
      throw new XMLException("Invalid object type for unmarshaller");
    }
    else if (object instanceof LibraryBase)
    {
      LibraryBase library = (LibraryBase) object;
      // The library is cleared first; if the cursor is not at a specification element, the empty
      // library is returned.
      library.reset();
      if (context.isAt(namespace, "specification"))
      {
        try
        {
          // Attributes are read before parsePastStartTag because they belong to the start tag the
          // context is currently on.
          library.setName(context.attributeText(this.namespace, "name", null));
          library.setId(context.attributeText(this.namespace, "id", null));
          library.setIcon(context.attributeText(this.namespace, "icon", null));
          context.parsePastStartTag(namespace, "specification");

          String path;
          while (!context.isEnd())
          {
            if (context.isAt(namespace, "entry"))
            {
              // The first attribute present among local, file and remote decides the kind; for
              // example, an entry with only a file attribute becomes kind 1.
              int kind = 0;
              if ((path = context.attributeText(namespace, "local", null))
                  == null)
              {
                kind = 1;
                path = context.attributeText(namespace, "file", null);
              }

              if (path == null)
              {
                kind = 2;
                path = context.attributeText(namespace, "remote", null);
              }

              // With none of the three attributes, the entry keeps a null path and kind 0.
              if (path == null)
              {
                kind = 0;
              }

              SpecificationEntry entry;
              (entry = new SpecificationEntry(library, path)).setKind(kind);
              entry.setName(context.attributeText(namespace, "name", null));
              entry.setIcon(context.attributeText(namespace, "icon", null));
              // prepareEntry runs while the entry start tag is still current, and the entry is
              // added to the library only afterwards.
              library.prepareEntry(entry);
              context.parsePastStartTag(namespace, "entry");
              library.addEntry(entry);

              // Any child content of an entry is read and discarded until the entry's end tag.
              while (!context.isEnd())
              {
                if (context.isAt(namespace, "entityspec"))
                {
                  CompatibilityTools.buildString(context);
                }
                else
                {
                  CompatibilityTools.buildString(context);
                }
              }

              context.parsePastEndTag(namespace, "entry");
            }
            else
            {
              // Children other than entry elements are consumed the same way, so unknown elements
              // do not stop the loop.
              CompatibilityTools.buildString(context);
            }
          }

          context.parsePastEndTag(namespace, "specification");
        }
        catch (EditException e)
        {
          // An EditException from any setter ends parsing and is reported as an XMLException with
          // the same message.
          throw new XMLException("Invalid specification: " + e.getMessage());
        }
      }

      return library;
    }
    else
    {
      throw new XMLException("Invalid object type for unmarshaller");
    }
  }
}
