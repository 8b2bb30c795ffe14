/*
 * Represents a component that may carry a symbol and a netlist, built by parsing its editable
 * content's XML and found by path among loaded libraries. Parsing reads the stream through
 * CompatibilityTools into text and encodes it again with the charset its XML declaration names. It
 * then hands the bytes to a ComponentUnmarshaller2 over a "jibx" context, with this object as the
 * target.
 */
package velsato.tools.FontEdit;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import velsato.util.project.IEditableContent;
import velsato.util.xml.UnmarshallingContextFactory;
import velsato.util.xml.XMLException;
import velsato.util.xml.oldtools.CompatibilityTools;

public final class ComponentFile extends EditableItem implements ValueAccessor
{
    public EntityBase symbol;
    
    public ItemRegistry netlist;
    
    public ComponentFile() {
        super("component", null);
    }
    
    /**
     * Parsing happens here, so XML and stream errors escape the constructor; no library table is
     * given to the unmarshaller.
     */
    public ComponentFile(final String parent, final IEditableContent editableContent) throws XMLException, IOException {
        super("component", editableContent);
        parse(parent, this, editableContent.getInputStream(), null);
    }
    
    public final boolean hasSymbol() {
        return this.symbol != null;
    }
    
    /**
     * Also points the symbol's owner back here; a null symbol throws NullPointerException after
     * the field has already been set.
     */
    public final void setSymbol(final EntityBase symbol) {
        this.symbol = symbol;
        this.symbol.owner = this;
    }
    
    public final boolean hasNetlist() {
        return this.netlist != null;
    }
    
    /**
     * Splits at the last "/" or else the last platform separator and needs text on both sides:
     * "lib/opamp" searches library "lib" for title "opamp", while "opamp" or "lib/" give null. The
     * first matching entry wins, and any exception comes out as an IOException carrying only the
     * message.
     */
    public static ComponentFile find(final String parent, final Hashtable hashtable, final boolean deep) throws IOException {
        try {
            int separatorIndex;
            if ((separatorIndex = parent.lastIndexOf("/")) == -1) {
                separatorIndex = parent.lastIndexOf(File.separator);
            }
            if (separatorIndex > 0 && parent.length() > separatorIndex + 1) {
                final String directory = parent.substring(0, separatorIndex);
                final String name = parent.substring(separatorIndex + 1);
                final LibraryManager library;
                if ((library = (LibraryManager) hashtable.get(directory)) != null) {
                    final ArrayList list = library.collect(new EntryFilter() {
                        public final boolean accept(final ValueAccessor entry) {
                            return entry instanceof ComponentFile;
                        }
                    }, deep);
                    for (int i = 0; i < list.size(); i++) {
                        final ComponentFile file;
                        if ((file = (ComponentFile) list.get(i)).title.equals(name)) {
                            file.parent = file.parent;
                            return file;
                        }
                    }
                    return null;
                }
            }
            return null;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            throw new IOException(ex.getMessage());
        }
    }
    
    private static ComponentFile parse(final String s, ComponentFile componentFile, final InputStream inputStream, final Hashtable libraries) throws XMLException, IOException {
        // The text is encoded again with the document's declared charset before parsing.
        final String marshalString = CompatibilityTools.unmarshalString(inputStream);
        final ByteArrayInputStream arrayInputStream = new ByteArrayInputStream(marshalString.getBytes(declaredEncoding(marshalString)));
        final ComponentUnmarshaller2 unmarshaller;
        (unmarshaller = new ComponentUnmarshaller2()).libraries = libraries;
        componentFile = (ComponentFile) unmarshaller.unmarshal(componentFile, UnmarshallingContextFactory.create("jibx", arrayInputStream));
        final ComponentFile componentFile2 = componentFile;
        final String string = s + "/" + componentFile2.title;
        return componentFile2;
    }
    
    /**
     * Takes the encoding only from an XML declaration at the very start, after an optional byte
     * order mark and whitespace, e.g. encoding="ISO-8859-1"; otherwise "UTF-8". A name Java does
     * not support makes getBytes throw UnsupportedEncodingException.
     */
    private static String declaredEncoding(final String xml) {
        final Matcher matcher = Pattern.compile("^\\uFEFF?\\s*<\\?xml[^>]*?encoding\\s*=\\s*[\"']([A-Za-z0-9._:-]+)[\"']").matcher(xml);
        return matcher.find() ? matcher.group(1) : "UTF-8";
    }
    
    @Override
    public String toString() {
        return this.title;
    }
}
