package velsato.util.component;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import velsato.editor.DirectoryConfig;
import velsato.editor.XmlUtils;
import velsato.util.description.Description;
import velsato.util.display.ImageStream;
import velsato.util.drawing.Drawing;
import velsato.util.library.Library;
import velsato.util.library.entity.AbstractEntity;
import velsato.util.project.IEditableContent;
import velsato.util.project.Project;
import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.MarshallingContextFactory;
import velsato.util.xml.UnmarshallingContextFactory;
import velsato.util.xml.XMLException;

/**
 * Komponente: Entwicklungseinheit auf der Bausteinbox
 * 
 * 
 */
public class Component extends AbstractEntity implements IEntity {

    /**
     * Default Encoding.
     */
    private static final String DEFAULT_ENCODING = "UTF-8";

    /**
     * Source (Bibliothek/Name) der Komponente
     */
    private String m_source = "";

    /**
     * Beschreibung
     */
    public Description m_description;

    /**
     * Zeichnung
     */
    private Drawing m_drawing;

    /**
     * Interface
     */
    public Interface m_interface;

    /**
     * Implementierung
     */
    public Implementation m_implementation;

    /**
     * Bausteindarstellung
     */
    private ImageStream m_icon;

    /**
     * Wichtigkeit.
     */
    private int m_importance;

    /**
     * Gruppe.
     */
    private String m_group;

    /**
     * Konstruktor fuer MiniControl Bausteine.
     */
    public Component() {

        // Creates a component with no editable content; fields stay unset until a mapper or
        // setters fill them.
        super("component", null);
    }

    /**
     * Konstruktor fuer MiniControl Bausteine.
     * 
     * @param entity Entity
     * @param editableContent Bearbeitbarer Inhalt
     * @throws XMLException on XML Error
     * @throws IOException io Exception
     */
    public Component(String entity, IEditableContent editableContent)
        throws XMLException, IOException {

        // Loads into this instance. The entity is used as the uri, so the source becomes
        // "entity/name".
        super("component", editableContent);
        //Komponente laden.
        Component.load(entity, this, editableContent.getInputStream(), null);
    }
    
    /**
     * @return the importance
     */
    public int getImportance() {

        return m_importance;
    }

    /**
     * @param importance the importance to set
     */
    public void setImportance(int importance) {

        m_importance = importance;
    }

    /*
     * (non-Javadoc)
     * @see
     * velsato.util.library.entity.AbstractEntity#getIcon()
     */
    public ImageStream getIcon() {

        // Without an icon of its own, the component falls back to the icon of the base entity.
        if (m_icon == null) {
            return super.getIcon();
        }
        return m_icon;
    }

    /**
     * setzt das symbol
     * 
     * @param icon icon
     */
    public void setIcon(ImageStream icon) {

        m_icon = icon;

    }

    /**
     * Methode um den Source fuer das Subprojekt abzufragen
     * 
     * @return Returns the source used to find libraries
     */
    public String getSource() {

        return m_source;
    }

    /**
     * Methode um den Source fuer das Subprojekt zu setzten
     * 
     * @param source Source der zu setzen ist
     */
    public void setSource(String source) {

        this.m_source = source;
    }

    /**
     * Flag which tells you if this component has a description map
     * 
     * @return Returns a boolean of true if description is present.
     */
    public boolean hasDescription() {

        // A description that is present but empty counts as no description.
        if (m_description != null && !m_description.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Methode um die Beschreibung abzufragen
     * 
     * @return Returns the description.
     */
    public Description getDescriptionMap() {

        return m_description;
    }

    /**
     * Methode um die Beschreibung zu setzen
     * 
     * @param descriptionMap Die Beschreibung die gesetzt wird
     */
    public void setDescription(Description descriptionMap) {

        m_description = descriptionMap;
    }

    /**
     * Flag which tells you if this component has a drawing
     * 
     * @return Returns a boolean of true if drawing is present.
     */
    public boolean hasDrawing() {

        if (m_drawing != null) {
            return true;
        }
        return false;
    }

    /**
     * Methode um die Zeichnung des Sensorbausteins abzufragen
     * 
     * @return Returns the drawing.
     */
    public Drawing getDrawing() {

        return m_drawing;
    }

    /**
     * Methode um die Zeichnung des Sensorbausteins zu setzen
     * 
     * @param drawing Die Zeichnung die gesetzt werden soll
     */
    public void setDrawing(Drawing drawing) {

        m_drawing = drawing;
    }

    /**
     * Flag which tells you if this component has a implementation
     * 
     * @return Returns a boolean of true if implementation is present.
     */
    public boolean hasImplementation() {

        if (m_implementation != null) {
            return true;
        }
        return false;
    }

    /**
     * Methode um die Implementierung des Sensorbausteins abzufragen
     * 
     * @return Returns the implementation.
     */
    public Implementation getImplementation() {

        return m_implementation;
    }

    /**
     * Methode um die Implementierung des Sensorbausteins zu setzen
     * 
     * @param implementation Implementierung die gesetzt werden soll
     */
    public void setImplementation(Implementation implementation) {

        // The argument must not be null. The back-link to this component is set right away.
        m_implementation = implementation;
        m_implementation.setParentComponent(this);
    }

    /**
     * Flag which tells you if this component has a interface
     * 
     * @return Returns a boolean of true if interface is present.
     */
    public boolean hasInterface() {

        if (m_interface != null) {
            return true;
        }
        return false;
    }

    /**
     * Methode um das Interface des Sensorbausteins abzufragen
     * 
     * @return Returns the interface.
     */
    public Interface getInterface() {

        return m_interface;
    }

    /**
     * Methode um das Interface des Sensorbausteins zu setzen
     * 
     * @param interf Interface das gesetzt werden soll
     */
    public void setInterface(Interface interf) {

        m_interface = interf;
    }

    /**
     * Komponente einlesen. (library/component)
     * 
     * @param entity Bausteintyp
     * @param project Projekt
     * @param individuum Erstelle eine individuum des Bausteins.
     * @return Component
     * @throws IOException IOException
     */
    public static Component load(
                            String entity, 
                            Project project, 
                            boolean individuum)
        throws IOException {

        try {
            Hashtable props = new Hashtable();
            // Project libraries go in first. Profile libraries loaded below are put under their
            // own names and replace any project entry with the same name.
            if (project.getLibraries() != null) {
                props.putAll(project.getLibraries());
            }
            List librarys = project.getProfile().getLibraryNames();
            String libDir = DirectoryConfig.getDirectory("devicelib");
            if (librarys.size() > 0) {
                for (int i = 0; i < librarys.size(); i++) {
                    // A profile library that fails to load is left out, and the remaining
                    // libraries are still tried.
                    try {
                        Library lib = new Library();
                        lib.load((new File(libDir,
                            ((String)librarys.get(i)).toString()))
                                .getCanonicalPath());
                        props.put(lib.getName(), lib);
                    } catch (IOException ioe) {
                    }
                }
            }
            // Any failure, including from the lookup, reaches the caller as an IOException
            // carrying only the message.
            return load(entity, props, individuum);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Komponente einlesen. (library/device)
     * 
     * @param entity Entity
     * @param libraries Bibliotheken
     * @param individuum Erstelle eine individuum des Bausteins.
     * @return Component
     * @throws IOException IOException
     */
    public static Component load(
                            String entity, 
                            Hashtable libraries, 
                            boolean individuum)
                            throws IOException {

        try {
            //Device bekommen.
            int ndx = entity.lastIndexOf("/");
            if (ndx == -1) {
                ndx = entity.lastIndexOf(File.separator);
            }
            // ndx > 0 requires a non-empty library name, and the length check requires a non-empty
            // component name. Otherwise null is returned.
            if (ndx > 0 && entity.length() > ndx + 1) {
                String libName = entity.substring(0, ndx);
                String devName = entity.substring(ndx + 1);
                Library library = (Library)libraries.get(libName);
                //Bibliothek bekommen.
                if (library != null) {
                    ArrayList components = library.getEntityListByFilter(
                        new IEntityFilter() {
                            // Only Component entities are matched by name; other entity types in
                            // the library are ignored.
                            public final boolean accept(IEntity entity) {
                                if (entity instanceof Component) {
                                    return true;
                                }
                                return false;
                            }
                        }, individuum);
                    int count = components.size();
                    for (int i = 0; i < count; i++) {
                        Component component = (Component)components
                            .get(i);
                        if (component.getName().equals(devName)) {
                            component.m_entry = component.getEntry();
                            return component;
                        }
                    }
                }
            }
			// Null is returned when the library or the component name is not found, not an
			// exception.
			return null;
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Save to output stream in JiBX format.
     * 
     * @param outputStream Output stream
     * @throws XMLException Throws a xml exception
     * @throws IOException Throws a IO exception
     */
    public void saveToStream(OutputStream outputStream)
        throws XMLException, IOException {

        // Marshalled into a buffer first, so the XML declaration can be removed from the text
        // before it reaches the output stream.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        ComponentMapper cm = new ComponentMapper();
        IMarshallingContext ctx = MarshallingContextFactory.create(
                                                "jibx", baos);
        cm.marshal(this, ctx);
        ctx.endDocument();

        // The buffer is decoded as UTF-8 and trimmed before the declaration is stripped.
        String temp = baos.toString(DEFAULT_ENCODING).trim();
        temp = XmlUtils.stripXmlDeclaration(temp);

        XmlUtils.writeXml(temp, outputStream);
    }

    /**
     * Loads components from input stream.
     * 
     * @param inputStream Inputstream
     * @return Loaded components
     * @throws XMLException Throws xml exception
     * @throws IOException Throws IO exception
     */
    public static Component loadFromStream(InputStream inputStream)
        throws XMLException, IOException {

        // With an empty uri, the source becomes "/" followed by the name. Passing no target makes
        // the mapper create a new component.
        return Component.load("", null, inputStream, null);
    }

    /**
     * Loads components from input stream.
     * 
     * @param uri Location
     * @param component Component
     * @param inputStream Inputstream
     * @param props Properties
     * @return Loaded components
     * @throws XMLException Throws xml exception
     * @throws IOException Throws IO exception
     */
    public static Component load(
                            String uri, 
                            Component component, 
                            InputStream inputStream,
                            Hashtable props) 
                            throws XMLException, IOException {

        // The whole stream is read into a string first and then parsed again from memory.
        String xempel = XmlUtils.readXml(inputStream);

        InputStream is = new ByteArrayInputStream(xempel.getBytes(DEFAULT_ENCODING));

        ComponentMapper cm = new ComponentMapper();
        // The libraries are given to the mapper before unmarshalling; loadFromStream passes null
        // here.
        cm.setLibraries(props);
        IUnmarshallingContext uctx = UnmarshallingContextFactory.create(
                "jibx", is);
        Component retComponent = (Component)cm.unmarshal(component, uctx);

        // The source is always rebuilt from the uri and the loaded name. Example: uri "base" and
        // name "Led" give "base/Led".
        retComponent.setSource(uri
                + "/" + retComponent.getName());

        return retComponent;
    }

    /**
     * @return the group
     */
    public String getGroup() {

        return m_group;
    }

    /**
     * @param group the group to set
     */
    public void setGroup(String group) {

        m_group = group;
    }
    
    /**
     * Gibt den componenten Namen wieder.
     * 
     * @return Name
     */
    public String toString() {

        return getName();
    }
}
