package velsato.util.component;

import velsato.util.FloatPoint;
import velsato.util.domain.simulation.LibraryDescription;
import velsato.util.properties.IProperties;

/**
 * Represents an instance of a functional macro in a macro resp. component
 * network.
 */
public class ItemInstance {
    /**
     * Source, name and ID start as empty strings rather than null.
     */
    private String m_source = "";
    private String m_name = "";
    private String m_instID = "";
    private Interface m_interfaceBackup;
    private IProperties m_instProperties;
    private Transformation m_transformation = new Transformation();
    private FloatPoint m_position = new FloatPoint(0.0F, 0.0F);
    private boolean m_vertex = false;
    private boolean m_input = false;
    private boolean m_output = false;
    private boolean m_generic = false;
    private boolean m_wasGeneric = false;
    private LibraryDescription sourceLibrary;
    
    /**
     * The library description is created in both constructors and never replaced, so
     * getSourceLibrary never returns null.
     */
    public ItemInstance() {
	sourceLibrary = new LibraryDescription();
    }
    
    public void setAsVertex(boolean isVertex) {
	m_vertex = isVertex;
    }

    public void setAsInput(boolean isInput) {
	m_input = isInput;
    }
    
    public void setAsOutput(boolean isOuput) {
	m_output = isOuput;
    }
    
    /**
     * Same flag as setGeneric.
     */
    public void setAsGeneric(boolean isGeneric) {
	m_generic = isGeneric;
    }

    /**
     * Constructor
     * 
     * @param source
     *            A String indicating the macro that this item linked to this
     *            object is an instance of.
     */
    public ItemInstance(String source) {
	// Unlike setSource, this does not fill in the source library.
	this.m_source = source;
	sourceLibrary = new LibraryDescription();
    }

    /**
     * @return The macro that this ItemInstance is instantiating
     */
    public String getSource() {
	return m_source;
    }

    /**
     * Sets the Source of this instance
     * 
     * @param source
     *            the Source to set
     */
    public void setSource(String source) {
	this.m_source = source;
	// The source must not be null and must contain '/', otherwise this throws. The library name is
	// the text before the first '/': "components.jar/x" gives name "components.jar" and location
	// "components".
	String libName = source.substring(0, source.indexOf('/'));
	if(libName.contains("components.jar")) {
	    sourceLibrary.setName(libName);
	    sourceLibrary.setLocation("components");
	}
	// Checked after the components case, so a name containing both markers ends with location
	// "platforms". A name with neither leaves the library description unchanged.
	if(libName.contains("platform.jar")) {
	    sourceLibrary.setName(libName);
	    sourceLibrary.setLocation("platforms");
	}
    }

    /**
     * @return the Name
     */
    public String getName() {
	return m_name;
    }

    /**
     * Sets the Name of this instance
     * 
     * @param name
     *            the Name to set
     */
    public void setName(String name) {
	this.m_name = name;
    }

    /**
     * @return the InstID
     */
    public String getInstID() {
	return m_instID;
    }

    /**
     * Sets the ID of this instance
     * 
     * @param instID
     *            the InstID to set
     */
    public void setInstID(String instID) {
	this.m_instID = instID;
    }

    /**
     * @return true if instProperties has been set
     */
    public boolean hasInstProperties() {
	if (m_instProperties != null) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * @return the instProperties
     */
    public IProperties getInstProperties() {
	return m_instProperties;
    }

    /**
     * Sets the Properties of this instance
     * 
     * @param instProperties
     *            the instProperties to set
     */
    public void setInstProperties(IProperties instProperties) {
	this.m_instProperties = instProperties;
    }

    /**
     * @return true if m_interfaceBackup has been set
     */
    public boolean hasInterfaceBackup() {
	if (m_interfaceBackup != null) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * @return the InterfaceBackup
     */
    public Interface getInterfaceBackup() {
	return m_interfaceBackup;
    }

    /**
     * Sets the Interface of this instance
     * 
     * @param interfaceBackup
     *            the Interface to set
     */
    public void setInterfaceBackup(Interface interfaceBackup) {
	this.m_interfaceBackup = interfaceBackup;
    }

    /**
     * @return the m_position
     */
    public FloatPoint getPosition() {
	// Returns the stored point itself, so changes made by the caller move this instance.
	return m_position;
    }

    /**
     * Sets the position of this instance.
     * 
     * @param position
     *            the Position to set
     */
    public void setPosition(FloatPoint position) {
	// The given point is kept as it is, not copied.
	this.m_position = position;
    }
    
    /**
     * @return the m_vertex
     */
    public boolean isVertex() {
	return m_vertex;
    }

    /**
     * @return the m_input
     */
    public boolean isInput() {
	return m_input;
    }
    
    /**
     * @return the m_output
     */
    public boolean isOutput() {
	return m_output;
    }

    /**
     * @return true if instance was generic
     */
    public boolean wasGeneric() {
	return m_wasGeneric;
    }

    /**
     * @return true if instance is generic
     */
    public boolean isGeneric() {
	return m_generic;
    }

    /**
     * @param generic
     *            true if this instance is generic
     */
    public void setGeneric(boolean generic) {
	this.m_generic = generic;
    }

    /**
     * @param transformation
     *            the transformation to set
     */
    public void setTransformation(Transformation transformation) {
	this.m_transformation = transformation;
    }

    /**
     * @return the transformations
     */
    public Transformation getTransformation() {
	return m_transformation;
    }
    
    public LibraryDescription getSourceLibrary() {
	return sourceLibrary;
    }
}
