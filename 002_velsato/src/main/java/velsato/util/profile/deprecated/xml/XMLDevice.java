package velsato.util.profile.deprecated.xml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A view over a parsed Profile. Name, revision and build are copied once, and every other lookup
 * reads the parent tree.
 */
public class XMLDevice extends Profile implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Purge selectors for getClasspath. Only their distinctness matters, as they are switch cases.
	 */
	private static final int EXTENDED = 3;  
	private static final int BUILTIN = 0;
	private static final int STANDARD = 1;
	private static final int OPTIONAL = 2;
	
	private Profile parent;
	public String xmlFileName;
	
	/**
	 * Creates a new instance of XMLDevice from an existing profile
	 * @param profile creates this object from another profile
	 */
	public XMLDevice(Profile profile, String xmlFileName){
		// Reassigning these fields on the profile later is not reflected here.
		parent = profile;
		name = profile.name;
		revision = profile.revision;
		build = profile.build;
		this.xmlFileName = xmlFileName;
	}
	
	public Profile getProfile(){
		return parent;
	}
	
	public List getCompilerList(){
		List result = new ArrayList();
		Object e;
		// Only direct children of the profile are scanned, unlike the getChild lookups, which
		// search the whole tree depth first.
		for (Enumeration en = parent.children.elements(); en.hasMoreElements();){
			if ((e = en.nextElement()) instanceof Compiler){
				result.add((Compiler)e);
			}
		}
		return result;
	}
	
	public Simulation getSimulation(){
		// getChild returns the first match in depth-first order, or null.
		return (Simulation)parent.getChild(Simulation.class);
	}
	
	public Properties getProperties(){
		return (Properties)parent.getChild(Properties.class);
	}
	
	/**
	 * Gets a Vector of all supported file formats of this Device.
	 * @param filter type of format to filter by (can be null)
	 * @return Vector of all file formats. If there is no fileformat section inside the xml file
	 * or it contains no format types returns null
	 */	
	public Vector getSupportedFormats(FileFormatType filter){
		Vector result;
		Vector fileformats = getFileFormats();
		// Returns null rather than an empty Vector when there are no types, so callers must check.
		if (fileformats == null || fileformats.size() == 0) return null;
		result = new Vector();
		if (filter == null){ // all Formats
			for (int i = 0; i < fileformats.size(); i++){
				result.addAll(((FileFormatType)fileformats.get(i)).getFormats());
			}
		} else {
			for (int i = 0; i < fileformats.size(); i++){ // all Formats that match to the filter
				// Types are compared with equals. Every equal type contributes its formats, so
				// duplicates are possible.
				if (((FileFormatType)fileformats.get(i)).equals(filter)){
					result.addAll(((FileFormatType)fileformats.get(i)).getFormats());
				}
			}			
		}
		return result;
	}
	
	/**
	 * Determines if this Device supports the submitted Fileformat.
	 * @param format Format which is in question
	 * @return TRUE if the device supports the Format
	 */
	public boolean supportsFileFormat(Format format){
		Vector fileformats = getFileFormats();
		if (fileformats == null || fileformats.size() == 0) return false;
		for (int i = 0; i < fileformats.size(); i++){
			Vector formats = ((FileFormatType)fileformats.get(i)).getFormats() ;
			for (int j = 0; j < formats.size(); j++){
				if (((Format)formats.get(j)).equals(format)){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns a Vector of supported file formats of this Device
	 * @return Vector of supported Fileformats of this device. If there is no
	 * fileformat section inside the xml file returns null
	 */	
	public Vector getFileFormats(){
		// getChild(Fileformats.class) only returns instances of Fileformats, so the cast cannot
		// fail.
		XMLNode fileformats = searchFileFormats(parent);
		if (fileformats != null){
			Fileformats r = (Fileformats)fileformats;
			if (r != null) return r.getTypes();
		}
		return null;
	}
	
	private XMLNode searchFileFormats(XMLNode node){
		return node.getChild(Fileformats.class);
	}

	
	/**
	   * Collects all archives out of the classpath.
	   * @param purge Description of the selected classpath purge procedure:
	   * <UL>
	   * <LI> 0 -> BuiltIn Classes (only the first one)
	   * <LI> 1 -> Standard Classes
	   * <LI> 2 -> Optional Classes
	   * <LI> 3 -> Standard & Optional classes
	   * <LI> &nbsp; -> Extended and Library classes listed before the first standard or optional entry
	   * </UL>
	   * @return Vector with library names out of the xml properties file.
	   * if there is no &lt;classpath&gt; section in the xml file the Vector is empty
	   */
	  private Vector getClasspath(int purge){
		  // Entries are read in document order, and entries with empty names are skipped in every
		  // mode. BUILTIN stops at the first named BuiltIn.
		  Vector names = new Vector();
		  Classpath cpath = (Classpath)parent.getChild(Classpath.class);
		  if (cpath != null){
			  Vector v = cpath.getNodes();
			  Object obj;
			  // Set by the first named Standard or Optional entry. In EXTENDED mode it stops any
			  // later Extended or Library entry from being collected.
			  boolean optional = false;
			  for (int i = 0; i < v.size(); i++){
				  obj = v.get(i);
				  switch (purge){
					  case BUILTIN: if ((obj instanceof BuiltIn) && ((BuiltIn)obj).getName().length() > 0) {
									names.add(((BuiltIn)obj).getName());
									return names; 
					  		   } ;break;
					  case STANDARD: if ((obj instanceof Standard) && ((Standard)obj).getName().length() > 0) {
					  				 optional = true;
									 names.add(((Standard)obj).getName()); 
									 }break;
					  case OPTIONAL: if ((obj instanceof Optional) && ((Optional)obj).getName().length() > 0){ 
									 optional = true;
									 // One Optional entry may list several libraries. For example,
									 // "a.jar, b.jar;c" yields a.jar, b.jar and c.
									 StringTokenizer st = new StringTokenizer(((Optional)obj).getName()," ,;");
									 while (st.hasMoreTokens()) names.add(st.nextToken()); 
									 }break;
					  case EXTENDED: if ((obj instanceof Standard) && ((Standard)obj).getName().length() > 0){ 
					  				 optional = true;
							  		 names.add(((Standard)obj).getName()); 
						  		   } else
								   if ((obj instanceof Optional) && ((Optional)obj).getName().length() > 0) {
									 optional = true;
								 	 StringTokenizer st = new StringTokenizer(((Optional)obj).getName()," ,;");
								 	 while (st.hasMoreTokens()) names.add(st.nextToken()); 
								   }
								   // This runs after the Standard/Optional check. For example,
								   // Extended A, Standard S, Extended B gives A, S.
								   if (!optional) {
										if ((obj instanceof Extended) && ((Extended)obj).getName().length() > 0){
												names.add(((Extended)obj).getName());
										} else if ((obj instanceof Library) && ((Library)obj).getName().length() > 0){
												names.add(((Library)obj).getName());
										}
								   }
									 break;
				  }
			  }
		  }
		  return names;
	  }
	
	  /**
	   * Gets the name of the icon which is used to display the device.
	   */
	  public String getIcon(){
		  // The search is depth first over the whole tree, so an Icon nested inside an earlier
		  // child wins over a later top-level one.
		  Icon icon = (Icon)parent.getChild(Icon.class);
		  if (icon != null){
		  	return icon.name;
		  }
		  return null;
	  }
	
	  /**
	   * Purge procedure which returns all libraries from the &lt;classpath&gt; section as an extended classpath (JCompiler Package)
	   * @return Vector with library names out of the xml properties file.
	   * if there is no &lt;classpath&gt; section in the xml file the Vector is empty
	   */	
	  public Vector getLibraryNames(){
		  return getClasspath(EXTENDED);	  
	  }
	  
	  /**
	   * Purge procedure which returns the standard Libraries of the device from the property File as a VM Library (JCompiler package)
	   * @return Vector with library names out of the xml properties file.
	   * if there is no &lt;classpath&gt; section in the xml file the Vector is empty
	   */
	  public Vector getStandardLibraryName(){
		  return getClasspath(STANDARD);
	  }
	  
	  /**
	   * Purge procedure which returns the optional Libraries of the device from the property File as a VM Library (JCompiler package)
	   * @return Vector with library names out of the xml properties file.
	   * if there is no &lt;classpath&gt; section in the xml file the Vector is empty
	   */ 
	  public Vector getOptionalLibrary(){
		  return getClasspath(OPTIONAL);
	  }	  
	  
	  /**************************************************************************
	   ******************* 		 CLASSPATH end				    ***********************
	   ************************************************************************** */
	
	
	public Schematic getSchematic(){
		return (Schematic)parent.getChild(Schematic.class);
	}
	
	/**
	   * Purge procedure which returns the built in Library as a VM Library (JCompiler Package).
	   * @return name of the built in library out of the xml properties file or null if there is no builtin section.
	   */
	public String getBuiltInApi(){
		// The Vector is empty when no named BuiltIn exists, and null is returned then.
		Vector v = getClasspath(BUILTIN);
		if (v != null && v.size() > 0) return (String)v.get(0);
		return null;
	}
	/**
	 * Get Name of this Simulation if exists
	 * @return name of the simulation in the associated XML Profile
	 */
	public String getSimulationName(){
		Simulation sim = getSimulation();
		if (sim != null) return sim.name;
		return null;
	}
	
	/**
	 * Get Filetype of this Simulation if exists
	 * @return filetype of the simulation in the associated XML Profile
	 */
	public String getSimulationFileType(){
		Simulation sim = getSimulation();
		if (sim != null) return sim.filetype;
		return null;
	}
	
	public String getFileType(){
		return getBinarySuffix();
	}
	
	/**
	 * Gets the suffix of the binary file which can be uploaded to the Device out of the xml file header of the property file.
	 * @return suffix or if not existent the file type
	 */
	public String getBinarySuffix(){
		// An empty suffix counts as unset and falls back to filetype, which may itself be null.
		if (parent.suffix != null && parent.suffix.length() > 0) return parent.suffix;
		return parent.filetype; 
	}
	
	/**
	 * Returns the name of the Device
	 */
	public String getName(){
		return name;
	}
	
	/**
	 * Gets the revision of this device.
	 * @return the revision string
	 */
	public String getRevision(){
		return revision;
	}

	/**
	 * Gets the date of build from this xml file.
	 * @return the build date string
	 */
	public String getBuildDate(){
		return build;
	}

	public String getXMLfileName(){
		return xmlFileName;
	}
	
	/**
	 * Get the type of VM.
	 * @return the protocol, or the vm if no protocol is set
	 */
	public String getVm(){
		return getProtocol();
	}
	
	public String getProtocol(){
		// An empty protocol counts as unset and falls back to vm.
		if (parent.protocol != null && parent.protocol.length() > 0) return parent.protocol;
		return parent.vm;
	}
	
	public String getArchiveType(){
		return parent.archive;
	}

	/**
	 * Compares the two XMLDevices.
	 */
	public boolean equals(Object obj){
		// Null-safe comparison of name, revision, build, effective protocol and file name. Two
		// nulls count as equal.
		if (!(obj instanceof XMLDevice)) return false;
		XMLDevice device = (XMLDevice)obj;
		if (name != null){
			if (name.equals(device.getName()) == false) return false;
		} else {
			if (device.getName() != null) return false;
		}
		if (revision != null){
			if (revision.equals(device.getRevision()) == false) return false;
		} else {
			if (device.getRevision() != null) return false;
		}		
		if (build != null){
			if (build.equals(device.getBuildDate() ) == false) return false;
		} else {
			if (device.getBuildDate() != null) return false;
		}
		// This uses the effective protocol, so a device with protocol "x" equals one with no
		// protocol and vm "x".
		String vm = getProtocol();
		if (vm != null){
			if (vm.equals(device.getProtocol()) == false) return false;
		} else {
			if (device.getProtocol() != null) return false;
		}
		if (xmlFileName != null){
			if (xmlFileName.equals(device.getXMLfileName()) == false) return false;			
		} else {
			if (device.getXMLfileName() != null) return false;
		}
		return true;
	}
	
	public String toString(){
		return name + " " + revision + " " + build;
	}
}
