package velsato.util.profile;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import velsato.editor.RegistryProperties;
import velsato.editor.ConfigurationException;
import velsato.editor.DirectoryConfig;
import velsato.ide.ClassGroup;
import velsato.ide.DataTypeProperty;
import velsato.editor.MacAddress;
import velsato.editor.FileFormatRegistry;
import velsato.editor.InvalidAddressException;
import velsato.editor.FormatInfo;
import velsato.editor.IPAddressType;
import velsato.util.datatype.exceptions.UnsupportedRestrictionException;
import velsato.util.datatype.restrictions.ChoiceRestriction;
import velsato.util.datatype.restrictions.LongChoiceRestriction;
import velsato.util.datatype.restrictions.LongRangeRestriction;
import velsato.util.datatype.restrictions.SingleLineRestriction;
import velsato.util.datatype.types.BooleanAliasTable;
import velsato.util.datatype.types.BooleanDataType;
import velsato.util.datatype.types.IP4AddressDataType;
import velsato.util.datatype.types.LongAliasTable;
import velsato.util.datatype.types.LongDataType;
import velsato.util.datatype.types.MacAddressDataType;
import velsato.util.datatype.types.StringAliasTable;
import velsato.util.datatype.types.StringDataType;
import velsato.util.description.Description;
import velsato.util.display.ImageStream;
import velsato.util.library.Library;
import velsato.util.library.LibraryException;
import velsato.util.plugin.compiler.AbstractCompilerOption;
import velsato.util.plugin.compiler.CompilerFactory;
import velsato.util.plugin.linker.ParameterList;
import velsato.util.plugin.linker.TargetList;
import velsato.util.profile.deprecated.xml.Choice;
import velsato.util.profile.deprecated.xml.Compiler;
import velsato.util.profile.deprecated.xml.Entry;
import velsato.util.profile.deprecated.xml.FileFormatType;
import velsato.util.profile.deprecated.xml.Format;
import velsato.util.profile.deprecated.xml.Group;
import velsato.util.profile.deprecated.xml.Misc;
import velsato.util.profile.deprecated.xml.Option;
import velsato.util.profile.deprecated.xml.Properties;
import velsato.util.profile.deprecated.xml.Range;
import velsato.util.profile.deprecated.xml.XMLDevice;
import velsato.util.profile.deprecated.xml.XMLNode;
import velsato.util.resource.IImageStreamLoader;
import velsato.util.resource.ImageStreamLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

/**
 * VelsaTo adapter for xml.devices profiles.
 **/
public class Profile implements velsato.ide.NavigableItem
{
    /**
     * The image loader and resource bundle are shared by all profiles. The bundle supplies the
     * "on" and "off" labels for boolean properties.
     */
    public static IImageStreamLoader imageLoader = ImageStreamLoaderFactory.getImageStreamLoader("velsato.util.profile");
    public static ResourceBundle resBundle = ResourceBundleFactory.getResourceBundle("velsato.util.profile");

    /** The abstract profile identifier.
     * @see velsato.util.profile.ProfileIdentifier */
    public ProfileIdentifier identifier;

    /** Hashtable of all libraries for the profile. Libraries that can be imported by the jcoem user.
     * @see velsato.util.library.Library */
    public Hashtable libraries = new Hashtable();

    /** XMLDevice representation of the profile. All profile information is stored in this DOM representation.
     * @see velsato.util.profile.deprecated.xml.XMLDevice*/
    public XMLDevice xmldevice;

    /** All compiler options specified in the profile that can be used for compiling jcos*/
    private AbstractCompilerOption[] compilerOptions;

    /** The List of linker targets which contains the linker options*/
    private TargetList linkerTargets;

    /** Hashmap of properties. A map of all properties that can be read or written for this profile.
     * @see velsato.ide.DataTypeProperty */
    private HashMap m_properties;

    /** Map of property group names to the ClassGroup of the group's DataTypeProperty entries. */
    private HashMap m_propertyGroups;

    /** List of FormatInfo entries. */
    private List m_formats;

    /** The icon of the device. It is loaded from the xmldevice record. */
    private ImageStream m_image;

    /**
     * identifier and xmldevice stay null here. getIcon and getFormats tolerate that, but equals,
     * toString and the other accessors dereference them.
     */
    public Profile()
    {
    }

    public void loadLibraries(List libraryList, String profileDirectory)
    {
        for (String libName : (List<String>) libraryList)
        {
            Library lib = new Library();
            try
            {
                // Each name is resolved against the profile directory. A library that fails to
                // load is reported and skipped, and the rest still load.
                lib.load(new File(profileDirectory, libName).getCanonicalPath());
                // Libraries are keyed by their id, so a second library with the same id replaces
                // the first.
                libraries.put(lib.getId(), lib);
            }
            catch (LibraryException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    public Hashtable getLibraries()
    {
        return libraries;
    }

    public void setLibraries(Hashtable libraries)
    {
        this.libraries = libraries;
    }

    /**
    This method creates a new instance of a profile from the given XMLDevice object.
    */
    public Profile(XMLDevice xmldevice)
    {
        this.xmldevice = xmldevice;
        // The identifier must be set before options are read; equality and toString depend only on
        // it.
        identifier = new ProfileIdentifier(xmldevice.getName(), xmldevice.getRevision(), xmldevice.getBuildDate());
        // create all compiler options that are defined in profile.
        readCompilerOptions();
        // create all targets of the jcos linker that are used by this profile.
        readLinkerOptions();
    }

    /** Create all compiler options by opening the xmlProfile */
    private void readCompilerOptions()
    {
        List compilerList = xmldevice.getCompilerList();
        if (compilerList != null && compilerList.size() > 0)
        {
            List options = new ArrayList();
            // Compilers without a name and nodes that are not Option are ignored. Options the
            // factory returns as null are dropped; the rest keep their profile order.
            for (Compiler compiler : (List<Compiler>) compilerList)
            {
                String compilerName = compiler.getName();
                if (compilerName != null)
                {
                    // compiler option
                    for (XMLNode itemNode : (Vector<XMLNode>) compiler.getNodes())
                    {
                        if (itemNode instanceof Option)
                        {
                            String key = ((Option) itemNode).key;
                            String value = ((Option) itemNode).value;
                            // create compiler option objects                                
                            AbstractCompilerOption compilerOption = CompilerFactory.getDefaultInstance().getCompilerOption(compilerName, key, value);
                            if (compilerOption != null)
                            {
                                options.add(compilerOption);
                            }
                        }
                    }
                }
            }
            // compilerOptions stays null when the profile defines no compiler or no option was
            // created. In that case getCompilerOptions returns null, not an empty array.
            if (options.size() > 0)
            {
                compilerOptions = new AbstractCompilerOption[options.size()];
                for (int i = 0; i < options.size(); i++)
                {
                    compilerOptions[i] = (AbstractCompilerOption) options.get(i);
                }
            }
        }
    }

    /** Create the list of linker targets and their options */
    private void readLinkerOptions()
    {
        // create a linker options list. 
        linkerTargets = new TargetList();
        String architecture = xmldevice.getProtocol();
        // Only the protocol "moct", in any letter case, selects the classic linker; every other
        // protocol uses smart. The protocol must not be null.
        String linkerID = "smart";
        if (architecture.toLowerCase().equals("moct"))
        {
            linkerID = "classic";
        }
        RegistryProperties linkerProp = new RegistryProperties("linker");
        // There is always an upload target
        ParameterList uploadParams = new ParameterList();
        uploadParams.m_name = "upload";
        uploadParams.m_ID = linkerID;
        uploadParams.put("architecture", architecture);
        uploadParams.putBoolean("shrink", linkerProp.getBoolean("enableShrinking", true));
        uploadParams.putBoolean("obfuscate", linkerProp.getBoolean("enableObfuscating", true));
        linkerTargets.setParameterList("upload", uploadParams);
        // a debug target exists only for jcvm8 and bft architectures
        if (architecture.toLowerCase().equals("jcvm8") || architecture.toLowerCase().startsWith("bft"))
        {
            ParameterList debugParams = new ParameterList();
            debugParams.m_name = "debugger";
            debugParams.m_ID = linkerID;
            debugParams.put("architecture", architecture);
            debugParams.putBoolean("shrink", linkerProp.getBoolean("enableShrinking", true));
            debugParams.putBoolean("obfuscate", linkerProp.getBoolean("enableObfuscating", true));
            linkerTargets.setParameterList("debugger", debugParams);
        }
        // create a simulator target if profile has one
        try
        {
            // Any exception here, such as a missing simulation file type, is swallowed before
            // setParameterList. The profile then simply has no simulator target.
            ParameterList simulatorParams = new ParameterList();
            simulatorParams.m_name = "simulator";
            simulatorParams.m_ID = linkerID;
            simulatorParams.put("architecture", xmldevice.getSimulationFileType().toLowerCase());
            linkerTargets.setParameterList("simulator", simulatorParams);
        }
        catch (Exception e)
        {
        }
    }

    /** Get the profile identifier for this profile.
     @return the profile identifier consisting of the device name, its revision and its build date.
     @see velsato.util.profile.ProfileIdentifier */
    public ProfileIdentifier getProfileIdentifier()
    {
        return identifier;
    }

    /** Test, if the specified Profile is compatible with this Profile. Two profiles a, b are 
     * compatible, if a.getProtocol().equals(b.getProtocol()) is true. And the revision consist 
     * of same major and minor numbers ...
     */
    public boolean isCompatible(Profile otherProfile)
    {
        boolean compatible = false;
        if (this.getProtocol().equals(otherProfile.getProtocol()))
        {
            String rev1 = this.getRevision();
            String rev2 = otherProfile.getRevision();
            int counter = 0;
            // Revisions are compared token by token on '.', and the count of equal leading tokens
            // is kept. Numeric tokens are normalised first, so "01" equals "1"; non-numeric tokens
            // are compared as text. For "1.2.3" against "1.02.7" the counter reaches 2, which
            // makes them compatible. For "1.2" against "1.3" it stops at 1.
            StringTokenizer st1 = new StringTokenizer(rev1, ".");
            StringTokenizer st2 = new StringTokenizer(rev2, ".");
            while (st1.hasMoreTokens() && st2.hasMoreTokens())
            {
                String s1 = st1.nextToken();
                String s2 = st2.nextToken();
                try
                {
                    s1 = String.valueOf(Integer.parseInt(s1));
                    s2 = String.valueOf(Integer.parseInt(s2));
                }
                catch (NumberFormatException e) {}
                if (!s1.equals(s2))
                {
                    break;
                }
                counter++;
            }
            // Two matching leading tokens are enough. "1.2" against "1.2.5" is compatible because
            // comparison ends when the shorter revision runs out.
            if (counter >= 2)
            {
                compatible = true;
            }
        }
        return compatible;
    }

    /** Gets the build of the profile the project is built for. */
    public String getBuild()
    {
        return identifier.getBuild();
    }

    /** Gets the revision of the profile the project is built for. */
    public String getRevision()
    {
        return identifier.getRevision();
    }

    public String getName()
    {
        return identifier.getName();
    }

    public String getSimulatorID()
    {
        return xmldevice.getSimulationName();
    }

    public String getSimulationFileType()
    {
        return xmldevice.getSimulationFileType();
    }

    /** Compares two instances of profile to be equal. The used identifiers must be equal.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        if (obj instanceof Profile)
        {
            Profile other = (Profile) obj;
            // Equality rests on the identifier alone, so two profiles built from different device
            // objects with the same name, revision and build date are equal.
            return identifier.equals(other.identifier);
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        return identifier != null ? identifier.hashCode() : 0;
    }

    /**
    Gets an imagestream containing the icon of the device
    */
    public ImageStream getIcon()
    {
        // The icon is cached after the first load. With no image loader, null is returned and
        // loading is tried again on each call.
        if (m_image == null)
        {
            final String iconName = xmldevice != null ? xmldevice.getIcon() : null;

            if (imageLoader != null)
            {
                if (iconName != null && iconName.length() > 0)
                {
                    final String dir = DirectoryConfig.getDirectory("icon");
                    // The icon name is taken relative to the configured "icon" directory and
                    // loaded at 32 by 32 pixels. A missing or empty name yields a default 32 by 32
                    // image.
                    final String iconFileName = new File(dir, iconName).getAbsolutePath();
                    m_image = imageLoader.getImageStream(iconFileName, 32, 32, true);
                }
                else
                {
                    m_image = imageLoader.createDefaultImage(32, 32);
                }
            }
        }
        return m_image;
    }

    /**
     * Gets the names of all libraries of this profile.
     * The Names are stored in a vector of string objects.
     */
    public List getLibraryNames()
    {
        return xmldevice.getLibraryNames();
    }

    /**
     * Gets the names of all standard libraries of this profile.
     * The Names are stored in a vector of string objects.
     */
    public List getStandardLibraryName()
    {
        return xmldevice.getStandardLibraryName();
    }

    /**
     * Gets the names of all optional libraries of that profile.
     * The Names are stored in a vector of string objects.
     */
    public List getOptionalLibraryName()
    {
        return xmldevice.getOptionalLibrary();
    }

    /**
     * Returns the name of the built in api of the profile.
     */
    public String getBuiltInApi()
    {
        return xmldevice.getBuiltInApi();
    }

    /**
     * Gets the file ending for a binary file.
     */
    public String getBinarySuffix()
    {
        return xmldevice.getBinarySuffix();
    }

    /**
     * Returns the protocol type of the physical protocol layer.
     */
    public String getProtocol()
    {
        return xmldevice.getProtocol();
    }

    /** Note: Avoid the usage of this function and replace it by getFormats, which supplies more information. */
    public List getFormatFilters()
    {
        List fileFormatList = xmldevice.getFileFormats();
        Vector filters = new Vector();
        if (fileFormatList != null)
        {
            int i;
            for (i = 0; i < fileFormatList.size(); i++)
            {
                // One filter is added per file format entry, Misc entries included. With no file
                // formats, an empty Vector is returned, never null.
                filters.add(((FileFormatType) fileFormatList.get(i)).getFileFilter());
            }
        }
        return filters;
    }

    /**
     * Gets the list of {@link FormatInfo} entries, that are supplied by this Profile.
     * The list is built when calling for the first time. All following calls return the internal list.
     * @return A list of the supported formats of this profile. */
    public List getFormats()
    {
        // The list is cached, so later registry changes are not seen. Without an xmldevice, null
        // is returned.
        if ((m_formats == null) && (xmldevice != null))
        {
            m_formats = new Vector();
            final List fileFormatList = xmldevice.getFileFormats();
            if (fileFormatList != null)
            {
                for (int i = 0; i < fileFormatList.size(); i++)
                {
                    FormatInfo formatInfo;
                    final FileFormatType ft = (FileFormatType) fileFormatList.get(i);
                    if (ft instanceof Misc)
                    {
                        final List f = ft.getFormats();
                        for (int j = 0; j < f.size(); ++j)
                        {
                            final Format fmt = (Format) f.get(j);
                            formatInfo = null;
                            try
                            {
                                // Each Misc format name is looked up by name, then by domain, then
                                // by extension; the first hit wins. Names unknown in all three are
                                // skipped.
                                formatInfo = FileFormatRegistry.getByName(fmt.name);
                            }
                            catch (ConfigurationException e1)
                            {
                                try
                                {
                                    formatInfo = FileFormatRegistry.getByDomain(fmt.name);
                                }
                                catch (ConfigurationException e2)
                                {
                                    try
                                    {
                                        formatInfo = FileFormatRegistry.getByExtension(fmt.name);
                                    }
                                    catch (ConfigurationException e3)
                                    {
                                    }
                                }
                            }
                            // contains keeps each FormatInfo only once, even when several entries
                            // resolve to it.
                            if (formatInfo != null && !m_formats.contains(formatInfo))
                            {
                                m_formats.add(formatInfo);
                            }
                        }
                    }
                    else
                    {
                        String fileFilter = ft.getFileFilter();
                        // The text after the last '.' is used as the extension, so "*.hex" gives
                        // "hex". A filter without a dot, or whose only dot is at index 0, is used
                        // whole.
                        final int len = fileFilter.lastIndexOf(".");
                        if (len > 0)
                        {
                            fileFilter = fileFilter.substring(len + 1);
                        }
                        formatInfo = null;
                        try
                        {
                            formatInfo = FileFormatRegistry.getByExtension(fileFilter);
                        }
                        catch (ConfigurationException e1)
                        {
                        }
                        if (formatInfo != null && !m_formats.contains(formatInfo))
                        {
                            m_formats.add(formatInfo);
                        }
                    }
                }
            }
        }
        return m_formats;
    }

    public List getFormatTypes()
    {
        return xmldevice.getFileFormats();
    }

    /** Gets the TargetList that contains all possible linker targets and options. */
    public TargetList getLinkerOptions()
    {
        return linkerTargets;
    }

    /** Get all compiler options for the specific profile */
    public AbstractCompilerOption[] getCompilerOptions()
    {
        return compilerOptions;
    }

    public Map getPropertyGroups()
    {
        if (m_propertyGroups == null)
        {
            // Both maps are filled together by getPropertyMap, so this triggers it on first use.
            getPropertyMap();
        }
        return m_propertyGroups;
    }

    /** Get a map of all properties that can be read/written. Caution The keys of the map are not the name of the property,
     * but the keys of the property entries.
     * @return all properties as DataTypeProperty objects in a Map.
     */
    public Map getPropertyMap()
    {
        if (m_properties == null)
        {
            // Both maps are built once and cached; an xmldevice is required.
            final Properties props = xmldevice.getProperties();
            m_properties = new HashMap();
            m_propertyGroups = new HashMap();
            if (props != null)
            {
                final Vector entries = props.getEntries();
                Entry e;
                DataTypeProperty pInfo;
                // The put sits in the for-update clause, so it runs after each body pass. The map
                // is keyed by the entry key, and a later entry with the same key replaces the
                // earlier one.
                for (final Iterator enumeration = entries.iterator(); enumeration.hasNext(); m_properties.put(e.key, pInfo))
                {
                    e = (Entry) enumeration.next();
                    pInfo = new DataTypeProperty();
                    pInfo.name = e.name;
                    // unit holds the entry key, the same value the map is keyed by and the lookup
                    // identifier of getPropertyEntry.
                    pInfo.unit = e.key;
                    pInfo.defaultValue = e.value;
                    if (e.icon != null && e.icon.length() > 0)
                    {
                        // the device browser shows the icon of this name
                        pInfo.label = e.icon;
                    }
                    if (e.help != null)
                    {
                        pInfo.description = new Description();
                        pInfo.description.put(null, e.help);
                    }
                    // Entries are collected per group name. Entries of two groups with the same
                    // name share one collector.
                    if (e.getParent() instanceof Group)
                    {
                        Group grp = (Group) e.getParent();
                        String name = e.getParent().getName();
                        ClassGroup collector = (ClassGroup) m_propertyGroups.get(name);
                        if (collector == null)
                        {
                            collector = new ClassGroup(name);
                            m_propertyGroups.put(name, collector);
                            if (grp.icon != null && grp.icon.length() > 0)
                            {
                                // the device browser shows the icon of this name
                                collector.path = grp.icon;
                            }
                        }
                        collector.addMember(pInfo);
                    }
                    Range range;
                    final Choice[] choices = e.getChoices();
                    final Range[] ranges = e.getRanges();
                    // Type names are matched case-sensitively and exactly as written below. Any
                    // other or missing type is handled as a string with a single-line restriction.
                    if ("Bool".equals(e.type))
                    {
                        BooleanDataType dataType;
                        dataType = new BooleanDataType(pInfo.name, pInfo.unit, 0);
                        pInfo.dataType = dataType;
                        BooleanAliasTable bat = new BooleanAliasTable();
                        bat.addAlias(true, resBundle.getString("on"));
                        bat.addAlias(false, resBundle.getString("off"));
                        dataType.setAliasTable(bat);
                    }
                    else if ("Int".equals(e.type) || "Byte".equals(e.type))
                    {
                        LongDataType dataType;
                        dataType = new LongDataType(pInfo.name, pInfo.unit, 0);
                        pInfo.dataType = dataType;
                        // Ranges take precedence over choices, and only the last range is used. A
                        // range whose bounds fail to parse adds no restriction.
                        if (ranges != null)
                        {
                            if (ranges != null && ranges.length > 0)
                            {
                                range = ranges[ranges.length - 1];
                                try
                                {
                                    final LongRangeRestriction rmRestriction = dataType.createLongRangeRestriction();
                                    // Bounds are parsed as int. Values beyond the int range, such
                                    // as 4294967295, throw and are skipped.
                                    rmRestriction.addRange(Integer.parseInt(range.min), Integer.parseInt(range.max), null, null);
                                }
                                catch (Exception ee)
                                {
                                }
                            }
                        }
                        else if (choices != null)
                        {
                            final LongChoiceRestriction ccRestriction;
                            ccRestriction = dataType.createLongChoiceRestriction();
                            final LongAliasTable lat = new LongAliasTable();

                            for (int a = 0; a < choices.length; a++)
                            {
                                try
                                {
                                    // A choice that does not parse as an int is dropped together
                                    // with its alias, and the remaining choices are still added.
                                    long val = Integer.parseInt(choices[a].value);
                                    ccRestriction.addChoice(val);
                                    if (choices[a].name != null && choices[a].name.length() > 0)
                                    {
                                        lat.addAlias(val, choices[a].name);
                                    }
                                }
                                catch (Exception ee)
                                {
                                }
                            }
                            dataType.setAliasTable(lat);
                        }
                    }
                    else if ("String".equals(e.type))
                    {
                        StringDataType dataType;
                        dataType = new StringDataType(pInfo.name, pInfo.unit, 0);
                        pInfo.dataType = dataType;
                        if (choices != null)
                        {
                            ChoiceRestriction ccRestriction;
                            ccRestriction = dataType.createChoiceRestriction();
                            final StringAliasTable sat = new StringAliasTable();
                            dataType.setAliasTable(sat);

                            for (int a = 0; a < choices.length; a++)
                            {
                                ccRestriction.addChoice(choices[a].value);
                                // A choice without a name shows its own value as alias.
                                sat.addAlias(choices[a].value, choices[a].name != null ? choices[a].name : choices[a].value);
                            }
                        }
                        else
                        {
                            try
                            {
                                dataType.setRestriction(new SingleLineRestriction());
                            }
                            catch (UnsupportedRestrictionException ee)
                            {
                            }
                        }
                    }
                    else if ("MacAdress".equals(e.type))
                    {
                        MacAddressDataType dataType;
                        dataType = new MacAddressDataType(pInfo.name, pInfo.unit, 0);
                        pInfo.dataType = dataType;
                        if (choices != null)
                        {
                            ChoiceRestriction ccRestriction;
                            ccRestriction = dataType.createChoiceRestriction();
                            for (int a = 0; a < choices.length; a++)
                            {
                                try
                                {
                                    MacAddress mac = new MacAddress(choices[a].value);
                                    ccRestriction.addChoice(mac);
                                }
                                catch (InvalidAddressException ee) {}
                            }
                        }
                    }
                    else if ("IPAdress".equals(e.type))
                    {
                        IP4AddressDataType dataType;
                        dataType = new IP4AddressDataType(pInfo.name, pInfo.unit, 0);
                        pInfo.dataType = dataType;
                        if (choices != null)
                        {
                            ChoiceRestriction ccRestriction;
                            ccRestriction = dataType.createChoiceRestriction();
                            for (int a = 0; a < choices.length; a++)
                            {
                                try
                                {
                                    IPAddressType ip = new IPAddressType(choices[a].value);
                                    ccRestriction.addChoice(ip);
                                }
                                catch (InvalidAddressException ee) {}
                            }
                        }
                    }
                    else
                    {
                        StringDataType dataType;
                        dataType = new StringDataType(pInfo.name, pInfo.unit, 0);
                        pInfo.dataType = dataType;
                        if (choices != null)
                        {
                            ChoiceRestriction ccRestriction;
                            ccRestriction = dataType.createChoiceRestriction();
                            for (int a = 0; a < choices.length; a++)
                            {
                                ccRestriction.addChoice(choices[a].value);
                            }
                        }
                        else
                        {
                            try
                            {
                                dataType.setRestriction(new SingleLineRestriction());
                            }
                            catch (UnsupportedRestrictionException ee)
                            {
                            }
                        }
                    }
                    // bit 1: read access
                    if (e.access.indexOf("r") >= 0)
                    {
                        // For access "rw" both bits are set and flags becomes 3; other letters add
                        // nothing. A null access string throws NullPointerException.
                        pInfo.flags |= 1;
                    }
                    // bit 2: write access
                    if (e.access.indexOf("w") >= 0)
                    {
                        pInfo.flags |= 2;
                    }
                }
            }
        }
        return m_properties;
    }

    public String getPropertyEntryAsString(String identifier)
    {
        // The identifier is the entry key, not the property name.
        final DataTypeProperty p = getPropertyEntry(identifier);

        // only readable properties deliver their value
        if (p != null && (p.flags & 1) == 1)
        {
            return p.defaultValue;
        }
        return null;
    }

    public DataTypeProperty getPropertyEntry(String identifier)
    {
        Map map = getPropertyMap();
        if (map != null)
        {
            // getPropertyMap never returns null, so an unknown key is what yields null here.
            return (DataTypeProperty) map.get(identifier);
        }
        return null;
    }

    public boolean isAbstract()
    {
        return false;
    }

    public List getSubProfiles()
    {
        return null;
    }

    public Profile getParent()
    {
        return null;
    }

    /**
     * Tests if this profile implements or extends the specified profile.
     */
    public boolean isSubProfileOf(Profile profile)
    {
        if (profile != null)
        {
            // getParent returns null in this class, so without an override this method returns
            // false.
            if (profile.equals(getParent()))
            {
                return true;
            }
            else if (getParent() != null)
            {
                return getParent().isSubProfileOf(profile);
            }
        }
        return false;
    }

    /** Not implemented here.
     * @return NULL
     */
    public String getLocationString()
    {
        return null;
    }

    /**
     * Not implemented here.
     * @return NULL
     */
    public String getCustomName()
    {
        return null;
    }

    /**
     * @return a human readable version of this profile
     */
    @Override
    public String toString()
    {
        String s = null;
        final String name = identifier.getName();
        final String build = identifier.getBuild();
        final String revision = identifier.getRevision();
        if (build != null)
        {
            // An 8-character build is read as a date only. Any other length must carry hour,
            // minute and an RFC 822 zone such as +0100. A build that does not parse is left out of
            // the text.
            final SimpleDateFormat parser = new SimpleDateFormat(build.length() == 8 ? "yyyyMMdd" : "yyyyMMddHHmmZ");
            try
            {
                final Date date = parser.parse(build);
                s = DateFormat.getDateInstance(DateFormat.MEDIUM).format(date); // e.g. dd.MM.yyyy
            }
            catch (ParseException exc)
            {
            }
        }
        // The result takes the form "name revision (date)", with the date in the default locale's
        // medium style. The revision and the date are omitted when missing.
        return name + (revision != null ? " " + revision : "") + (s != null ? " (" + s + ")" : "");
    }
}
