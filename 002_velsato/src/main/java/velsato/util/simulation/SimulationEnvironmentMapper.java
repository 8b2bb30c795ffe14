/*
 * Converts a SimulationEnvironment to and from XML through contexts that the marshalling and
 * unmarshalling factories create for "jibx". marshal writes a root element with a version, then
 * the simulation element with its name, icon and preview attributes, then optional children in a
 * fixed order. The description, netlist and drawing children are handed to their own mappers,
 * which get this mapper's namespace settings. unmarshal reads those attributes, then takes the
 * children in any order by dispatching on the element name, and fills either the environment
 * passed in or a new one. The private helpers read and write the profile and library lists, and
 * skip entries that lack required attributes.
 */
package velsato.util.simulation;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

import velsato.editor.ProfileStub;
import velsato.editor.XmlUtils;
import velsato.util.description.DescriptionMapper;
import velsato.util.domain.netlist.NetlistMapper;
import velsato.util.domain.simulation.LibraryDescription;
import velsato.util.drawing.DrawingMapper;
import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.MarshallingContextFactory;
import velsato.util.xml.UnmarshallingContextFactory;
import velsato.util.xml.XMLException;

/**
 * Reads and writes a simulation environment as a "simulation" element inside a "velsato" root.
 */
public class SimulationEnvironmentMapper {
	
    /**
     * Written as the root's version attribute. unmarshal never reads it back, so a file is parsed
     * the same way whatever version it carries.
     */
    private static final String VELSATO_FILE_VERSION = "1.0";
    
	    
    private static final String XML_ELEMENT_VELSATO = "velsato";
    private static final String XML_ELEMENT_PROFILES = "profiles";
    private static final String XML_ELEMENT_IMAGE = "image";
    private static final String XML_ELEMENT_PROFILE = "profile";
    private static final String XML_ELEMENT_LIBRARIES = "libraries";
    private static final String XML_ELEMENT_LIBRARY = "library";
    private static final String XML_ATTR_DIRECTORY = "dir";
    private static final String XML_ATTR_LOCATION = "location";
    private static final String XML_ATTR_VERSION = "version";
    
    /**
     * Name of the element unmarshal expects as the first child of the root. Any other name there
     * aborts the read.
     */
    public static final String XML_ELEMENT_SIMULATION = "simulation";

    private static final String XML_ATTR_NAME = "name";
    private static final String XML_ATTR_ICON= "icon";
    private static final String XML_ATTR_PREVIEW= "preview";
    private static final String XML_ATTR_REVISION = "revision";
    private static final String XML_ATTR_BUILD = "build";
    
  
    /**
     * Both fields are set only here. Every sub-mapper below gets this same pair, so all child
     * elements are written at index 0, like the root, and are matched with a null namespace when
     * read.
     */
    private String namespace = null;
    private int namespaceIndex = 0;
	
    
    /**
     * Marshalling method. This method creates a xml document and fill it with
     * node tree defined by the simulation environment instance passed in.<br>
     * The created xml document is written to the xml output stream passed in.
     * @param simulationEnvironment
     * @param out
     * @throws XMLException
     */
    public void marshal(SimulationEnvironment simulationEnvironment, OutputStream out) throws XMLException {
    
      IMarshallingContext ctx = MarshallingContextFactory.create("jibx",out);
           
      ctx.startTagAttributes(0, XML_ELEMENT_VELSATO);
      ctx.attribute(0,XML_ATTR_VERSION,VELSATO_FILE_VERSION);
      ctx.closeStartContent();  

      
      ctx.startTagAttributes(namespaceIndex, XML_ELEMENT_SIMULATION);
      // Appending "" turns a null name into the text "null". On reading, the fallback "undefined"
      // applies only when the attribute is absent.
      ctx.attribute(namespaceIndex, XML_ATTR_NAME, simulationEnvironment.getName() + "");
      if (simulationEnvironment.getIconImagePath() != null) {
    	  ctx.attribute(namespaceIndex, XML_ATTR_ICON, simulationEnvironment.getIconImagePath());
      }
      if (simulationEnvironment.getPreviewImagePath() != null) {
    	  ctx.attribute(namespaceIndex, XML_ATTR_PREVIEW, simulationEnvironment.getPreviewImagePath());
      }
      ctx.closeStartContent();

      
      // The preview path is written twice: as an attribute and as an image element. unmarshal
      // restores it only from the attribute, because the image element falls into the last branch
      // of the read loop. An empty path skips this element, but the attribute above is still
      // written.
      if (simulationEnvironment.getPreviewImagePath() != null 
    		  && !simulationEnvironment.getPreviewImagePath().equals("")) {
          ctx.startTagAttributes(namespaceIndex, XML_ELEMENT_IMAGE);
          ctx.attribute(namespaceIndex, XML_ATTR_NAME, simulationEnvironment.getPreviewImagePath());
          ctx.closeStartEmpty();
      }
      
      
      // Children go out in the order image, description, profiles, libraries, chart, drawing. An
      // empty list writes no wrapper element, and the read loop treats every child as optional.
      if (simulationEnvironment.hasDescription()) {
          DescriptionMapper descriptionMapper = new DescriptionMapper(namespace, namespaceIndex);
          descriptionMapper.marshal(simulationEnvironment.getDescriptionMap(), ctx);
      }
      
      
      if (!simulationEnvironment.getCompatibleProfiles().isEmpty()) {
          writeCompatibleProfiles(ctx, simulationEnvironment.getCompatibleProfiles());
      }
      
      if (!simulationEnvironment.getLibraryDescriptions().isEmpty()) {
          writeLibraries(ctx, simulationEnvironment.getLibraryDescriptions());
      }
      
      if (simulationEnvironment.hasNetlist()) {
          // The element name passed here must stay "chart", because the read loop dispatches on
          // it. Reading also requires the chart's domain attribute to be "netlist".
          NetlistMapper netlistMapper =  new NetlistMapper(namespace, namespaceIndex, "chart");
          netlistMapper.marshal(simulationEnvironment.getNetlist(), ctx);
      }
      if (simulationEnvironment.hasAdditionalDrawing()) {
          DrawingMapper drawingMapper =  new DrawingMapper(namespace, namespaceIndex);
          drawingMapper.marshal(simulationEnvironment.getAdditionalDrawing(), ctx);
      }
      
      // End tags close in reverse order of their starts. The output stream itself is closed by the
      // caller, as saveToXmlFile does in its finally block.
      ctx.endTag(namespaceIndex, XML_ELEMENT_SIMULATION);
      ctx.endTag(0, XML_ELEMENT_VELSATO);
      ctx.endDocument();
    }            
    
    public SimulationEnvironment unmarshal(SimulationEnvironment simulationEnvironment, InputStream in) throws XMLException {
    	
    	
    	IUnmarshallingContext ctx = UnmarshallingContextFactory.create("jibx", in);
     
        // Without an argument, a fresh environment is built. Otherwise the given one is filled in
        // place, and profiles and libraries are appended to the lists it already holds, so reading
        // twice into one instance duplicates them.
        if (simulationEnvironment == null) {
        	simulationEnvironment = new SimulationEnvironment();
        }
        
        //check for singular base anchestor element
        ctx.parsePastStartTag(namespace,XML_ELEMENT_VELSATO);
        // The attributes are read while the context still sits on the simulation start tag.
        // parsePastStartTag below then moves into its content.
        if (ctx.isAt(namespace, XML_ELEMENT_SIMULATION)){
        	simulationEnvironment.setName(
                    ctx.attributeText(namespace, XML_ATTR_NAME, "undefined"));
    		if (ctx.hasAttribute(namespace, XML_ATTR_ICON)) {
    			simulationEnvironment.setIconImagePath(ctx.attributeText(namespace, XML_ATTR_ICON));	
    			}
    		if (ctx.hasAttribute(namespace, XML_ATTR_PREVIEW)) {
    			simulationEnvironment.setPreviewImagePath(ctx.attributeText(namespace, XML_ATTR_PREVIEW));	
    			}  
    	}else {
    		ctx.throwStartTagNameError(namespace, XML_ELEMENT_SIMULATION);
    	}
        ctx.parsePastStartTag(namespace, XML_ELEMENT_SIMULATION);
        
    	// Runs until the simulation end tag is reached. Each branch consumes its whole element, so
    	// the next pass sees the following sibling.
    	while(!ctx.isEnd()) {  
    	if (ctx.isAt(namespace, XML_ELEMENT_PROFILES)) {
            readCompatibleProfiles(ctx, simulationEnvironment.getCompatibleProfiles());
        }
        else if (ctx.isAt(namespace, "description")) {
             DescriptionMapper descriptionMapper = new DescriptionMapper(namespace,namespaceIndex);
             simulationEnvironment.setDescriptionMap(descriptionMapper.unmarshal(null,ctx));
        }
        else if (ctx.isAt(namespace, XML_ELEMENT_LIBRARIES)) {
        	readLibraries(ctx, simulationEnvironment.getLibraryDescriptions());
        }  
        else if (ctx.isAt(namespace, "chart")) {
             // A missing domain defaults to "", so a chart without that attribute is skipped just
             // like a chart of any domain other than "netlist".
             if (ctx.attributeText(namespace, "domain","").equals("netlist")) {
                 simulationEnvironment.setNetlist(new NetlistMapper(namespace, namespaceIndex, "chart").unmarshal(null, ctx));
             }
             else {
                 // skip charts of other domains
                 ctx.parsePastElement(namespace, "chart");
             }
        }
        else if (ctx.isAt(namespace, "drawing")) {
             DrawingMapper drawingMapper = new DrawingMapper(namespace, namespaceIndex);
             simulationEnvironment.setAddditionalDrawing(drawingMapper.unmarshal(null, ctx));
        }
        else {
             // ignore unknown elements
             XmlUtils.readContent(ctx);
        }            	
    	}
    	// Closes in reverse of the opening order. The root must end right after simulation, or the
    	// context reports an error.
    	ctx.parsePastEndTag(namespace, XML_ELEMENT_SIMULATION);
        ctx.parsePastEndTag(namespace, 	XML_ELEMENT_VELSATO);
            	
        
        return simulationEnvironment;
    }
    

	/**
	 * Entered with the context on the libraries start tag. Entries without a name are not added,
	 * but parsePastEndTag still moves past them so the loop advances. The location and dir
	 * attributes are optional.
	 */
	private void readLibraries(IUnmarshallingContext ctx, List libraryDescriptions) throws XMLException {
        ctx.parsePastStartTag(namespace,XML_ELEMENT_LIBRARIES);
        // read library entries
        while (ctx.isAt(namespace, XML_ELEMENT_LIBRARY)){
            if (ctx.hasAttribute(namespace, XML_ATTR_NAME)) {
                LibraryDescription library = new LibraryDescription();
                library.setName(ctx.attributeText(namespace, XML_ATTR_NAME));
                if(ctx.hasAttribute(namespace,XML_ATTR_LOCATION)){
                    library.setLocation(ctx.attributeText(namespace, XML_ATTR_LOCATION));
                }
                if(ctx.hasAttribute(namespace,XML_ATTR_DIRECTORY)){
                    // Backslashes become forward slashes, so dir "a\b" is stored as "a/b". Only
                    // the directory is normalized, not the location.
                    library.setDirectory(ctx.attributeText(namespace, XML_ATTR_DIRECTORY).replace("\\", "/"));                    
                }
                libraryDescriptions.add(library);
            }     
            ctx.parsePastEndTag(namespace, XML_ELEMENT_LIBRARY);               
        }      
        ctx.parsePastEndTag(namespace, XML_ELEMENT_LIBRARIES);                
    }


    /**
     * Marshal the library data to the xml.
     * @param ctx
     * @param libraryDescriptions
     * @throws XMLException
     */
    private void writeLibraries(IMarshallingContext ctx,
            List libraryDescriptions) throws XMLException {
        // Each attribute is written only when the description has it. An entry without a name is
        // still written as an empty element, but readLibraries drops it when the file is read
        // back.
        ctx.startTag(namespaceIndex, XML_ELEMENT_LIBRARIES);
        for (Iterator iter =libraryDescriptions.iterator();
                iter.hasNext();) {
        	LibraryDescription libraryDescription = (LibraryDescription) iter.next();
            ctx.startTagAttributes(namespaceIndex, XML_ELEMENT_LIBRARY);
            if (libraryDescription.hasLocation()) {
            	ctx.attribute(namespaceIndex, XML_ATTR_LOCATION, libraryDescription.getLocation());
            }
            if (libraryDescription.hasDirectory()) {
            	ctx.attribute(namespaceIndex, XML_ATTR_DIRECTORY, libraryDescription.getDirectory());
            }
            if (libraryDescription.hasName()) {
            	ctx.attribute(namespaceIndex, XML_ATTR_NAME, libraryDescription.getName());
            }
            ctx.closeStartEmpty();
        }
        ctx.endTag(namespaceIndex, XML_ELEMENT_LIBRARIES);        
    }



	/**
     * Read compatible profile definitions from xml.
     * @param ctx the unmarshalling context.
     * @param compatibleProfiles
     * @throws XMLException if parsing fails
     */
    private void readCompatibleProfiles(IUnmarshallingContext ctx,
            List compatibleProfiles) throws XMLException {
        // A profile element is kept only if it has name, revision and build. One missing build,
        // for example, is skipped silently and consumed like any other entry.
        ctx.parsePastStartTag(namespace,XML_ELEMENT_PROFILES);
        // read profile stubs
        while (ctx.isAt(namespace, XML_ELEMENT_PROFILE)){
            if (ctx.hasAttribute(namespace, XML_ATTR_NAME)
                    && ctx.hasAttribute(namespace, XML_ATTR_REVISION)
                    && ctx.hasAttribute(namespace, XML_ATTR_BUILD)) {
                ProfileStub profile = new ProfileStub(ctx.attributeText(namespace, XML_ATTR_NAME),
                                                      ctx.attributeText(namespace, XML_ATTR_REVISION),
                                                      ctx.attributeText(namespace, XML_ATTR_BUILD)
                                                    );
                compatibleProfiles.add(profile);
            }            
           ctx.parsePastEndTag(namespace, XML_ELEMENT_PROFILE);               
        }      
        ctx.parsePastEndTag(namespace, XML_ELEMENT_PROFILES);                
    }


    /**
     * Marshal the compatible profile data to the xml.
     * @param ctx the marshalling context.
     * @param compatibleProfiles
     * @throws XMLException if writing fails
     */
    private void writeCompatibleProfiles(IMarshallingContext ctx,
            List compatibleProfiles) throws XMLException {
        // Every stub writes all three attributes that readCompatibleProfiles requires, so profiles
        // written here pass its check on reading.
        ctx.startTag(namespaceIndex, XML_ELEMENT_PROFILES);
        for (Iterator profileIter = compatibleProfiles.iterator();
                profileIter.hasNext();) {
            ProfileStub profile = (ProfileStub) profileIter.next();      
            ctx.startTagAttributes(namespaceIndex, XML_ELEMENT_PROFILE);
            ctx.attribute(namespaceIndex, XML_ATTR_NAME, profile.getName());
            ctx.attribute(namespaceIndex, XML_ATTR_REVISION, profile.getRevision());
            ctx.attribute(namespaceIndex, XML_ATTR_BUILD, profile.getBuild());
            ctx.closeStartEmpty();
        }
        ctx.endTag(namespaceIndex, XML_ELEMENT_PROFILES);        
    }
}
