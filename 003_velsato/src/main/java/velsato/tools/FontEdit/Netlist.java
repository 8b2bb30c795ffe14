package velsato.tools.FontEdit;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import velsato.util.project.IEditableContent;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.UnmarshallingContextFactory;
import velsato.util.xml.XMLException;
import velsato.util.xml.oldtools.CompatibilityTools;

/**
 *  An editable item that holds component entries and wires.
 */
public final class Netlist extends EditableItem implements ValueAccessor
{
    /**
     *  List with ComponentEntry elements.
     */
    public List components;
    
    /**
     *  List with the ComponentEntry elements whose path names a "_platform.jar".
     */
    private List platformJars = new ArrayList();

    /**
     *  List with velsato.tools.FontEdit.GroupList elements.
     */
    public List wires;

    /**
     *  Creates a new Netlist.
     */
    public Netlist()
    {
        // No content is read, so components and wires stay null until the first addComponent or
        // addWire.
        super("netlist", null);
    }

    /**
     *  Creates a new Netlist from editable content.
     *
     *  @param directory the base directory.
     *  @param content the content to read the netlist from.
     *  @exception XMLException if a XML format error has been detected.
     *  @exception IOException if an I/O error has occurred.
     */
    public Netlist(String directory, IEditableContent content) throws XMLException, IOException
    {
        super("netlist", content);
        // This instance is passed as the parent for the unmarshaller.
        loadNetlist(directory, this, content.getInputStream());
    }

    /**
     *  Returns <CODE>true</CODE> if this Netlist contains
     *  any ComponentEntry elements.
     */
    public final boolean hasComponents()
    {
        // A non-null list counts as having components; addComponent creates the list together with
        // its first entry.
        return components != null;
    }

    /**
     *  Adds a new ComponentEntry element to the Netlist.
     */
    public final void addComponent(ComponentEntry hint)
    {
        if (components == null)
            components = new ArrayList();

        components.add(hint);
        // The entry goes into both lists, so platformJars holds the same objects as components. A
        // null path throws NullPointerException here, after the entry was already added to
        // components.
        if (hint.path.contains("_platform.jar"))
        	platformJars.add(hint);
    }

    /**
     *  Returns <CODE>true</CODE> if this Netlist contains
     *  any velsato.tools.FontEdit.GroupList elements.
     */
    public final boolean hasWires()
    {
        return wires != null;
    }

    /**
     *  Adds a new velsato.tools.FontEdit.GroupList element to the Netlist.
     */
    public final void addWire(GroupList wire)
    {
        if (wires == null)
            wires = new ArrayList();

        wires.add(wire);
    }

    /**
     *  Finds the first hidden component whose position is contained by the given point.
     *  If no such component could be found, <CODE>null</CODE> is returned.
     */
    public final ComponentEntry findComponent(Point2 point)
    {
    	ComponentEntry hint;
        // Only hidden entries are tested, and the first match in insertion order wins. With no
        // components added this returns null.
        if (hasComponents())
            for (int i = 0; i < components.size(); i++)
                if ((hint = (ComponentEntry)components.get(i)).isHidden && point.contains(hint.position))
                    return hint;

        return null;
    }

    /**
     *  Finds the given Netlist named <CODE>path</CODE> from the specified
     *  Library entity collection. If the Netlist could not be found, <CODE>null</CODE>
     *  is returned.
     */
    public static Netlist findNetlist(final String path, Hashtable libraries, boolean descend) throws IOException
    {
        try
        {
            int index;
            // A forward slash is tried first; the platform separator is used only when the path
            // has no slash at all.
            if ((index = path.lastIndexOf("/")) == -1)
                index = path.lastIndexOf(File.separator);

            // Both parts must be non-empty: index > 0 rejects a leading separator and the length
            // check rejects a trailing one. For example, "lib/item" gives library "lib" and item
            // "item", while "/item" and "lib/" return null.
            if (index > 0 && path.length() > index + 1)
            {
            	Netlist netlist;
                String libName, item;
                LibraryManager keeper;

                libName = path.substring(0, index);
                item = path.substring(index + 1);

                for (int i = 0; i < libraries.size(); i++)
                    if ((keeper = (LibraryManager)libraries.get(libName)) != null)
                    {
                        // Only Netlist entries pass the filter; descend is handed on unchanged.
                        ArrayList items = keeper.getFilteredEntries(new Filter() {
                            public final boolean accepts(ValueAccessor element)
                            { return (element instanceof Netlist); }
                        }, descend);

                        // Titles must match exactly, and the first match is returned.
                        for (int j = 0; j < items.size(); j++)
                            if ((netlist = (Netlist)items.get(j)).title.equals(item))
                                return netlist;
                    }
            }
        }
        catch (Exception e)
        {
            // Any failure, including runtime exceptions, is printed and then rethrown as an
            // IOException that carries only the message.
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }

        return null;
    }

    /**
     *  Loads a Netlist instance from the given source.
     *
     *  @param directory the root directory to use in file resolval.
     *  @param parent the Netlist parent container object.
     *  @param source the file or resource.
     */
    private static Netlist loadNetlist(String directory, Netlist parent, InputStream source) throws XMLException, IOException
    {
    	NetlistUnmarshaller unmarsha;
        // The whole source is read into a string first, then re-encoded as UTF-8 for the parser.
        String string = CompatibilityTools.unmarshalString(source);

        ByteArrayInputStream input = new ByteArrayInputStream(string.getBytes("UTF-8"));
        IUnmarshallingContext context = UnmarshallingContextFactory.create("jibx", input);

        // The unmarshaller is given the parent, and its result is cast to Netlist.
        Netlist instance = (Netlist)(unmarsha = new NetlistUnmarshaller()).unmarshal(parent, context);
        String  baseRoot = directory + File.separator + instance.title;

        return instance;
    }
}
