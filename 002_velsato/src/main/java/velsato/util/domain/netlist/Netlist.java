package velsato.util.domain.netlist;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import velsato.editor.DirectoryConfig;
import velsato.editor.XmlUtils;
import velsato.util.FloatPoint;
import velsato.util.component.IEntity;
import velsato.util.component.IEntityFilter;
import velsato.util.component.ItemInstance;
import velsato.util.description.Description;
import velsato.util.library.Library;
import velsato.util.library.entity.AbstractEntity;
import velsato.util.project.IEditableContent;
import velsato.util.project.Project;
import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.MarshallingContextFactory;
import velsato.util.xml.UnmarshallingContextFactory;
import velsato.util.xml.XMLException;

/**
 * Entity holding component instances (items) and nets. Items whose source contains "_platform.jar"
 * are also tracked in platformComponents.
 */
public class Netlist extends AbstractEntity implements IEntity
{
    private static final String DEFAULT_ENCODING = "UTF-8";

    private String m_source;
    private List itemList;
    private List platformComponents = new ArrayList();
    private List m_netList;

    public Netlist()
    {
        // Entity type "netlist" with no editable content.
        super("netlist", null);
    }

    public Netlist(String path, IEditableContent content) throws XMLException, IOException
    {

        super("netlist", content);
        // Contents come from the content's stream. The path becomes the prefix of the source.
        load(path, this, content.getInputStream());
    }

    public void setSource(String source)
    {
        m_source = source;
    }

    public String getSource()
    {
        return m_source;
    }

    public boolean hasItemList()
    {
        if (itemList == null)
            return false;
        return true;
    }

    public List getItemList()
    {
        return itemList;
    }

    /**
     * itemList must not be null, and every item needs a non-null source. platformComponents is
     * appended to, never cleared, so a second call records platform items again.
     */
    public void setItemList(List itemList)
    {
        this.itemList = itemList;
        // handle platform components
        for (Iterator iter = itemList.iterator(); iter.hasNext();)
        {
            ItemInstance item = (ItemInstance) iter.next();
            if (item.getSource().contains("_platform.jar"))
            {
                platformComponents.add(item);
            }
        }
    }

    /**
     * The item's source must be non-null.
     */
    public void addToItemList(ItemInstance item)
    {
        if (itemList == null)
        {
            itemList = new ArrayList();
        }
        itemList.add(item);

        if (item.getSource().contains("_platform.jar"))
        {
            platformComponents.add(item);
        }
    }

    public boolean hasNetList()
    {
        if (m_netList == null)
            return false;
        return true;
    }

    public List getNetList()
    {
        return m_netList;
    }

    public void setNetList(List netList)
    {
        this.m_netList = netList;
    }

    public void addToNetList(Net net)
    {
        if (m_netList == null)
        {
            m_netList = new ArrayList();
        }
        m_netList.add(net);
    }

    /**
     * This method searches for a vertex item on the given position and returns
     * it. Remark: Input and output items are not taken into account.
     * 
     * @param tmp position to look at
     * @return vertex item on the given position
     */
    public ItemInstance getVertexItemByPosition(FloatPoint tmp)
    {
        // Items are checked in list order, and the first vertex at that position is returned.
        if (this.hasItemList())
        {
            for (int i = 0; i < this.itemList.size(); i++)
            {
                ItemInstance item = (ItemInstance) this.itemList.get(i);
                if (item.isVertex())
                {
                    // if an item equals the according point, get vertex type too
                    if (tmp.equals(item.getPosition()))
                    {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * This method returns the according item by the given id.
     * 
     * @param id
     * @return item by the given id
     */
    public ItemInstance getItemByID(String id)
    {
        // Requires itemList to be set. Returns the first item with a matching ID, or null.
        for (int i = 0; i < this.itemList.size(); i++)
        {
            if (((ItemInstance) this.itemList.get(i)).getInstID().equals(id))
            {
                return (ItemInstance) this.itemList.get(i);
            }
        }
        return null;
    }

    /**
     * Merges the project's libraries with profile libraries reloaded from the device library
     * directory, then resolves entityPath in that table. A profile library replaces a project
     * library of the same name. Any failure becomes an IOException carrying the original message.
     */
    public static Netlist load(String entityPath, Project project, boolean asReadOnly) throws IOException
    {
        try
        {
            String path = entityPath;
            Hashtable libs = new Hashtable();
            if (project.getLibraries() != null)
                libs.putAll(project.getLibraries());
            // load libs from the project's profile for references
            Hashtable profLibs = project.getProfile().getLibraries();
            String libFolder = DirectoryConfig.getDirectory("devicelib");
            if (profLibs.size() > 0)
            {
                for (int i = 0; i < profLibs.size(); i++)
                {
                    try
                    {
                        Library lib = new Library();
                        // Profile libraries are keyed by Integer index 0 to size-1. One that fails
                        // to load is skipped.
                        String libName = ((Library) profLibs.get(Integer.valueOf(i))).toString();
                        File file = new File(libFolder, libName);
                        lib.load(file.getCanonicalFile().getAbsolutePath());
                        libs.put(lib.getName(), lib);
                    }
                    catch (IOException e)
                    {
                        // ignore
                    }
                }
            }
            return load(path, libs, asReadOnly);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }

    }

    /**
     * Looks up a netlist by its library-qualified path in the given libraries.
     * 
     * @param path library name and netlist name, separated by a path separator
     * @param libs set of libraries to search in
     * @throws IOException if the lookup fails
     */

    public static Netlist load(String path, Hashtable libs, boolean asReadOnly) throws IOException
    {
        try
        {
            // guess library name from path
            int pos = path.lastIndexOf("/");
            // Falls back to the platform separator only when no '/' is present. For example,
            // "lib/adder" splits into library "lib" and name "adder".
            if (pos == -1)
                pos = path.lastIndexOf(File.separator);
            // A separator at index 0 or at the end yields null without any lookup.
            if (pos > 0 && path.length() > pos + 1)
            {
                String entityLib = path.substring(0, pos);
                String entityName = path.substring(pos + 1);
                for (int i = 0; i < libs.size(); i++)
                {
                    // The library key must equal the path prefix exactly.
                    Library lib = (Library) libs.get(entityLib);
                    if (lib != null)
                    {
                        // get all netlists of that library and match their names
                        ArrayList list = lib.getEntityListByFilter(new IEntityFilter() {
                            public final boolean accept(IEntity entity)
                            {
                                return entity instanceof Netlist;
                            }
                        }, asReadOnly);
                        for (int j = 0; j < list.size(); j++)
                        {
                            Netlist domainEntity = (Netlist) list.get(j);
                            // The first netlist with a matching name is returned; null when none
                            // matches.
                            if (domainEntity.getName().equals(entityName))
                            {
                                return domainEntity;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }
        return null;
    }

    /**
     * Load the contents of a netlist from the given stream into the given instance.
     * 
     * @param path where the entity is stored at, used to set its source
     * @param netlist instance to fill
     * @param istream stream to read the xml from
     * @throws XMLException on unmarshalling errors
     * @throws IOException if reading contents fails
     */
    public static Netlist load(String path, Netlist netlist, InputStream istream) throws XMLException, IOException
    {
        // read xml
        String xml = XmlUtils.readXml(istream);
        // unmarshall netlist
        ByteArrayInputStream in = new ByteArrayInputStream(xml.getBytes("UTF-8"));

        NetlistMapper mapper = new NetlistMapper();
        // The mapper's return value is used from here on, and its name sets the source. Path "lib"
        // and name "adder" give "lib/adder" where the separator is '/'.
        netlist = (Netlist) mapper.unmarshal(netlist, UnmarshallingContextFactory.create("jibx", in));

        // set path
        netlist.setSource(path + File.separator + netlist.getName());

        return netlist;
    }

    public void saveToStream(OutputStream out) throws XMLException, IOException
    {
        // marshal to bytestream
        ByteArrayOutputStream sbOut = new ByteArrayOutputStream();
        // Marshals to memory first, so the output can be decoded as UTF-8, trimmed and stripped of
        // its declaration before it is written.
        NetlistMapper mapper = new NetlistMapper();
        IMarshallingContext mctx = MarshallingContextFactory.create("jibx", sbOut);
        mapper.marshal(this, mctx);
        // Must run before sbOut is read so the document is complete.
        mctx.endDocument();

        // convert binary data to string
        String buffer = sbOut.toString(DEFAULT_ENCODING).trim();
        // strip xml declaration
        buffer = XmlUtils.stripXmlDeclaration(buffer);
        // write out to OutputStream
        XmlUtils.writeXml(buffer, out);
    }

    /**
     * Returns a set of all included platform components
     * 
     * @return set of included platform components
     */
    public List getPlatformComponents()
    {
        // Live list; only items added through setItemList or addToItemList appear.
        return platformComponents;
    }

    /**
     * Netlists carry no description or group; both getters return null.
     */
    public Description getDescriptionMap()
    {
        return null;
    }

    public String getGroup()
    {
        return null;
    }
}
