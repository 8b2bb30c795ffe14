/*
 * Converts a content source to and from a "specification" XML element with one "entry" child per
 * SpecEntry. The entry's kind selects the attribute that carries its path, "local", "file" or
 * "remote", and unmarshal reverses this by trying those attributes in the same order. Unmarshal
 * fills an existing source instead of creating one, clearing its entries first.
 */
package velsato.tools.PictureEdit;

import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;
import velsato.util.xml.oldtools.CompatibilityTools;

public final class SpecificationMarshaller
{
    private String namespaceUri = null;
    private int namespaceIndex = 0;
    private String tagName = "specification";
    
    public final void marshal(Object o, IMarshallingContext context) throws XMLException {
        
        // Only ContentSource objects can be written; anything else, null included, raises an
        // XMLException.
        if (!(o instanceof ContentSource))
            throw new XMLException("Invalid object type for marshaller");
        
        ContentSource source = (ContentSource)o;
        context.startTagAttributes(namespaceIndex, tagName);
        // Null values are left out instead of being written as empty attributes, and unmarshal
        // reads a missing attribute back as null.
        if (source.fileName != null)
            context.attribute(namespaceIndex, "name", source.fileName);
        if (source.label != null)
            context.attribute(namespaceIndex, "id", source.label);
        if (source.imagePath != null)
            context.attribute(namespaceIndex, "icon", source.imagePath);
        // closeStartContent ends the start tag so the entries become children; each entry is
        // closed with closeStartEmpty and has no content.
        context.closeStartContent();
        
        for (int i = 0; i < source.entries.size(); i++) {
            SpecEntry entry = (SpecEntry)source.entries.get(i);
            context.startTagAttributes(namespaceIndex, "entry");
            if (entry.name != null)
                context.attribute(namespaceIndex, "name", entry.name);
            if (entry.icon != null)
                context.attribute(namespaceIndex, "icon", entry.icon);
            if (entry.path != null) {
                // A kind outside 0 to 2 writes no path attribute, and such an entry is read back
                // with a null path and kind 0.
                switch (entry.kind) {
                case 0:
                    context.attribute(namespaceIndex, "local", entry.path);
                    break;
                case 1:
                    context.attribute(namespaceIndex, "file", entry.path);
                    break;
                case 2:
                    context.attribute(namespaceIndex, "remote", entry.path);
                    break;
                }
            }
            context.closeStartEmpty();
        }
        
        context.endTag(namespaceIndex, tagName);
    }

    public final Object unmarshal(Object o, IUnmarshallingContext context) throws XMLException
    {
        if (o == null)
            throw new XMLException("Invalid object type for unmarshaller");
        else if (o instanceof ContentSource) {
            
            ContentSource source = (ContentSource)o;
            // Entries are cleared even when the current element is not "specification"; the source
            // is then returned without entries.
            source.clearEntries();
            
            if (context.isAt(namespaceUri, "specification")) {
                
                // A PictureException from any setter stops reading here and is reported as an
                // XMLException.
                try {
                    source.setFileName(context.attributeText(namespaceUri, "name", null));
                    source.setLabel(context.attributeText(namespaceUri, "id", null));
                    source.setImagePath(context.attributeText(namespaceUri, "icon", null));
                    
                    context.parsePastStartTag(namespaceUri, "specification");
                    while (!context.isEnd()) {
                        if (context.isAt(namespaceUri, "entry")) {
                            String path;
                            int kind = 0;
                            // Tries local, then file, then remote. Example: an entry with only
                            // file="a.txt" gives kind 1 and path "a.txt"; with none of the three,
                            // kind is reset to 0 and the path is null.
                            if ((path = context.attributeText(namespaceUri, "local", null)) == null) {
                                kind = 1;
                                path = context.attributeText(namespaceUri, "file", null);
                            }
                            if (path == null) {
                                kind = 2;
                                path = context.attributeText(namespaceUri, "remote", null);
                            }
                            
                            if (path == null)
                                kind = 0;
                            
                            // Kind is set before name and icon; each setter calls requestUpdate on
                            // the source and may throw PictureException.
                            SpecEntry entry = new SpecEntry(source, path);
                            entry.setKind(kind);
                            entry.setName(context.attributeText(namespaceUri, "name", null));
                            entry.setIcon(context.attributeText(namespaceUri, "icon", null));
                            source.loadEntry(entry);
                            
                            // The entry is registered with the source before its start tag is
                            // passed; its nested content is then consumed and discarded.
                            context.parsePastStartTag(namespaceUri, "entry");
                            source.getItem(entry);
                            // entity specifications are skipped like any other nested element
                            while (!context.isEnd()) {
                                if (context.isAt(namespaceUri, "entityspec"))
                                    CompatibilityTools.buildString(context);
                                else
                                    CompatibilityTools.buildString(context);
                            }
                            context.parsePastEndTag(namespaceUri, "entry");
                        } else
                            CompatibilityTools.buildString(context);
                    }
                    context.parsePastEndTag(namespaceUri, "specification");
                } catch (PictureException excp) {
                    throw new XMLException("Error reading specification: " + excp.getMessage());
                }
            }
            return source;
        } else
            throw new XMLException("Invalid object type for unmarshaller");
    }

}
