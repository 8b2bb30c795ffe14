package velsato.util.simulation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import velsato.editor.ProfileStub;
import velsato.util.component.IEntity;
import velsato.util.description.Description;
import velsato.util.domain.netlist.Netlist;
import velsato.util.drawing.Drawing;
import velsato.util.library.PlatformLibrary;
import velsato.util.library.entity.AbstractEntity;
import velsato.util.profile.Profile;
import velsato.util.xml.XMLException;

/**
 * Container class to aggregate all informations and content
 * to specify a simulation for a profile.<br>
 * The simulation entity contains the libraries used to  
 * simulate the attached netlist and an additional drawing.
 */
public class SimulationEnvironment extends AbstractEntity implements IEntity{

	// List of profiles which can be simulated with this
	// description
	private List compatibleProfiles; 
	private Description description;
	private Netlist netlist; 
	// Additional drawing for the entity
	private Drawing additionalDrawing;  
	// The file path to the preview  
    private String previewImagePath;
	// The file path to the icon  
    private String iconImagePath;
	// Descriptions of the libraries used by the simulation
    private List libraryDescriptions = new ArrayList();   
    // File path to designate the simulation
    private String sourcePath;
    // name of the source library (base path)
    private String sourceLibraryName;
    private PlatformLibrary sourceLibrary;
    
    /**
     * Default constructor
     */
    public SimulationEnvironment() {
    	super("simulation", null);
		compatibleProfiles = new ArrayList();
	}
    
    /**
     * The name is kept only for load, which builds the source path from it.
     */
    public SimulationEnvironment(String sourceLibraryName) throws XMLException, IOException {
    	this();
    	this.sourceLibraryName = sourceLibraryName;
    }
    
    
	/**
	 * Load the simulation environment from an xml input stream 
	 * @param in	the xml input stream
     * @throws XMLException 
	 */
	public SimulationEnvironment load(InputStream in) throws XMLException, IOException {
		
		SimulationEnvironmentMapper mapper = new SimulationEnvironmentMapper();
		mapper.unmarshal(this,in);
		// Set after unmarshalling because the name comes from the XML. For example, library "base"
		// and name "motor" give "base/motor". Without a source library name the path starts with
		// "null/".
		setSourcePath(sourceLibraryName+"/"+getName());
		return this;
	}
	
	/**
	 * Load the simulation environment from an xml file
	 * @param file	the xml file
     * @throws XMLException 
	 */
	public void loadFromXmlFile(String file) throws XMLException, IOException {
		InputStream in = new FileInputStream(new File(file));
		try {
			load(in);
		} finally {
			in.close();
		}
	}

	/**
	 * Save the simulation environment to an xml file
	 * @param file	the xml file
	 * @throws IOException
	 */
	public void saveToXmlFile(String file) throws IOException {
		// An XMLException is rethrown as an IOException. The stream is closed in either case.
		OutputStream out =  new FileOutputStream(new File(file));
		try {
			SimulationEnvironmentMapper mapper = new SimulationEnvironmentMapper();
			
			mapper.marshal(this,out);
		} catch (XMLException e) {
			throw new IOException(e.getMessage(), e);
		} finally {
			out.close();
		}
	}
    
    public void addCompatibleProfile(ProfileStub profile) {
        compatibleProfiles.add(profile);
    }
    /**
     * Returns the live list; the mapper adds to it directly while reading.
     */
    public List getCompatibleProfiles() {
        return compatibleProfiles;
    }
    
    
    
    /**
     * An entry matches when the names are equal and the revision fits. A revision starting with
     * '*' accepts any revision. "1.2*" accepts any revision beginning with "1.2", such as "1.2" or
     * "1.20". A revision without '*' must be equal. Text after the first '*' is ignored. Returns
     * true on the first match, and false if nothing matches or the list is empty.
     */
    public boolean isCompatibleTo(Profile profile) {
    
        for (Iterator iter = compatibleProfiles.iterator(); iter.hasNext();) {
            // Every entry must be a ProfileStub, otherwise this cast fails.
            Profile compatibleProfile = (ProfileStub) iter.next();
            if (compatibleProfile.getName().equals(profile.getName())) {
                String compatibleRevison = compatibleProfile.getRevision();
                String profileRevision = profile.getRevision();
                // get index of '*'
                int wildcardIndex = compatibleRevison.indexOf("*");
                if (wildcardIndex == 0) {
                    return true;
                } else if (wildcardIndex > 0) {
                    if (profileRevision.startsWith(compatibleRevison.substring(0,wildcardIndex
                            ))){
                        return true;
                    }
                } else if (wildcardIndex == -1 
                        && compatibleProfile.getRevision().equals(profile.getRevision())) {
                    return true;
                } 
            }
            
        }
        
        return false;
    }

    
    public void setSourcePath(String sourcePath) {
    	this.sourcePath = sourcePath;
    }
    
    public String getSourcePath() {
    	return sourcePath;
    }
    
    /**
     * An empty description counts as absent, so the mapper writes no description element for it.
     */
    public boolean hasDescription() {
        if (description != null && !description.isEmpty()) {
            return true;
        }
        return false;
    }
    
    public void setDescriptionMap(Description descriptionMap) {
        this.description = descriptionMap;
    }
    
    public Description getDescriptionMap() {
        return description;
    }
    
    public boolean hasNetlist() {
        if (netlist != null) {
            return true;
        }
        return false;
    }
    
    public void setNetlist(Netlist netlist) {
        this.netlist = netlist;
    }
    public Netlist getNetlist() {
        return netlist;
    }
    
    public boolean hasAdditionalDrawing() {
        if (additionalDrawing != null) {
            return true;
        }
        return false;
    }
    
    public void setAddditionalDrawing(Drawing drawing) {
        this.additionalDrawing = drawing;
    }
    
    public Drawing getAdditionalDrawing() {
        return additionalDrawing;
    }
    
    /**
     * Always null for simulation environments.
     */
    public String getGroup() {
        return null;
    }
    
    /**
     * Live list; the mapper appends to it while reading.
     */
    public List getLibraryDescriptions() {
        return libraryDescriptions;
    }


	public void setIconImagePath(String iconImagePath) {
		this.iconImagePath = iconImagePath;
	}


	public String getIconImagePath() {
		return iconImagePath;
	}


	public void setPreviewImagePath(String previewImagePath) {
		this.previewImagePath = previewImagePath;
	}


	public String getPreviewImagePath() {
		return previewImagePath;
	}
	@Override
	public PlatformLibrary getSourceLibrary() {
		return sourceLibrary;
	}


	public void setSourceLibrary(PlatformLibrary sourceLibrary) {
		this.sourceLibrary = sourceLibrary;
	}
}
