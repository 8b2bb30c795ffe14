package velsato.util.xml;

import velsato.util.profile.deprecated.xml.XMLNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import velsato.tools.PictureEdit.StringSplitter;
import velsato.util.profile.deprecated.xml.Fileformats;
import velsato.util.profile.deprecated.xml.Properties;

/**
 * The standard profile parser output. Holds any required data including all jar libraries,
 * the device,vm and program description.
 */
public class XMLDevice extends Profile implements Serializable {
	
	/**
	 * A static flag for extended classes and the API
	 */
	private static final int EXTENDED = 3;
	
	/**
	 * A static flag for the basic API
	 */
	private static final int BUILTIN = 0;

	/**
	 * A static flag for the standard API
	 */
	private static final int STANDARD = 1;
	
	/**
	 * A static flag for the optional API
	 */
	private static final int OPTIONAL = 2;
	/**
	 * The file this xmldevice was created from.
	 */
	public String xmlFileName;
	private Profile parent;
	
	/**
	 * name, revision and build are copied once here, so later changes to the profile are not
	 * reflected; the other getters read the profile on every call.
	 */
	public XMLDevice( Profile profile, String xmlFileName){
		this.parent = profile;
		this.name = parent.name;
		this.revision = parent.revision;
		this.build = parent.build;
		this.xmlFileName = xmlFileName;
	}
	public Profile getProfile(){
		return parent;
	}
	/**
	 * Returns the compilers listed in the profile
	 */
	public List getCompiler(){
		ArrayList compiler = new ArrayList();
		// Only direct children of the profile are scanned, in their stored order.
		Enumeration e = parent.children.elements();
		while(e.hasMoreElements()){
			XMLNode node;
			if( ( node = (XMLNode)e.nextElement() ) instanceof Compiler){
				compiler.add(node);
			}
		}
		return compiler;
	}
	/**
	 * Returns the simulation properties or null if they do not exist
	 */
	public Simulation getSimulation(){
		return (Simulation) parent.getChild(Simulation.class);
	}
	/**
	 * Returns the device properties or null if they do not exist
	 */
	public Properties getProperties(){
		return (Properties) parent.getChild(Properties.class);
	}
	/**
	 * Returns the currently supported set of file formats or 
	 * null if nothing is supported. The formats in the list are only
	 * the first in the class, not the suffixes.
	 * @param type Filter by certain type or null for all
	 */
	public Vector getSupportedFormats(FileFormatType type){
		Vector _t;
		// An empty format list is reported as null, the same as a missing one.
		if( (_t = getFileFormats()) == null || _t.size() == 0) return null;
		Vector out = new Vector();
		
		// With a type filter, types are matched with equals, so every equal type adds its formats.
		if(type == null) for(int i=0;i<_t.size();i++){
			out.addAll( ((FileFormatType)_t.get(i)).getFormats() );
		} else for(int i=0;i<_t.size();i++){
			if( _t.get(i).equals(type) ) out.addAll( ((FileFormatType)_t.get(i)).getFormats() );
		}
		return out;
	}
	/**
	 * Returns true if the current device supports that file formats by any file type.
	 * @param format An instance of Format for any suffix (in low case) exists
	 */
	public boolean supportsFileFormat(Format format){
		Vector _t;
		if( (_t = getFileFormats()) == null || _t.size() == 0) return false;
		//search
		for(int i=0;i<_t.size();i++){
			Vector _f = ((FileFormatType)_t.get(i)).getFormats();
			for(int q=0;q<_f.size();q++){
				Format __f;
				if( ( __f = (Format)_f.get(q) ).equals(format) )
					return true;
			}
		}
		//no match
		return false;
	}
	/**
	 * Returns all file formats currently supported by this device
	 */
	public Vector getFileFormats(){
		XMLNode filesFormats;
		Fileformats f;
		// Returns null when the profile has no Fileformats child.
		if( (filesFormats = searchFileFormats(parent)) == null ||
		    (f = (Fileformats) filesFormats) == null ) return null;
		return f.getTypes();
	}
	/**
	 * Local node search for file formats
	 */
	private XMLNode searchFileFormats(XMLNode parent){
		return parent.getChild(Fileformats.class);
	}
	/**
	 * Returns a Vector of Strings pointing to the given classpath
	 * @param what One of the four final ints of an XMLDevice. (BUILTIN, STANDARD, OPTIONAL, EXTENDED)
	 */
	private Vector getClasspath(int what){
		// Always returns a Vector; it is empty when there is no Classpath child or no entry
		// matches.
		Vector vector = new Vector();
		Classpath c;
		
		if( (c = (Classpath)parent.getChild(Classpath.class) ) != null ){
			Vector _c = c.getNodes();
			Object xo;
			Standard xs;
			Optional xop;
			Extended xe;
			BuiltIn xb;
			Library xl;
			boolean boolstd = false;

			for(int q=0;q<_c.size();q++){
				xo = _c.get(q);
				switch(what){
					// BUILTIN returns at the first named entry, so at most one name is ever
					// listed.
					case BUILTIN:
						// In every mode, entries with an empty name are skipped.
						if(xo instanceof BuiltIn && ((BuiltIn)xo).getName().length()>0){
							xb = (BuiltIn) xo;
							vector.add(xb.getName());
							return vector;
						}
						break;
					// STANDARD collects every named Standard entry in document order.
					case STANDARD:
						if(	xo instanceof Standard && 
								(xs = (Standard) xo).getName().length()>0){
							boolstd = true;
							vector.add(xs.getName());
						}
						break;
					case OPTIONAL:
						if(xo instanceof Optional && (xop = (Optional) xo).getName().length()>0 ){
							boolstd = true;
							vector.addAll(
								StringSplitter.split(xop.getName(),new char[]{' ',',',';'})
							);
						}
						break;
					// Once a Standard or Optional entry has been seen, later Extended and Library
					// entries are skipped. Example: Extended, Standard, Library yields the
					// Extended name and then the Standard name.
					case EXTENDED:
						if(xo instanceof Standard && 
								(xs = (Standard) xo).getName().length() > 0){
							boolstd = true;
							vector.add(xs.getName());
						} else if (	xo instanceof Optional && 
							(xop = (Optional) xo).getName().length() > 0){
							boolstd = true;
							vector.addAll(
									StringSplitter.split(xop.getName(),new char[]{' ',',',';'})
							);
						}
						if(!boolstd){
							if(xo instanceof Extended && (xe = (Extended) xo).getName().length() > 0){
								vector.add(xe.getName());
							} else if(xo instanceof Library && (xl = (Library) xo).getName().length() > 0){
								vector.add(xl.getName());
							}
						}
				}
			}
		} 
		return vector;
	}
	
	/**
	 * Returns the file name of the icon file or null if there is none
	 */
	public String getIcon(){
		Icon v;
		// Returns null both when no Icon child exists and when its name is unset.
		if( ( v = (Icon) parent.getChild(Icon.class) ) != null) return v.name;
		else return null;
	}
	
	/**
	 * Retrieves the classes for extended devices of this kind.
	 * @return The class that extends a set of devices or null if there was no extended API
	 */
	public String getExtendedApi(){
		Vector v;
		// This is the first qualifying entry in document order, so a Standard or Optional entry
		// listed before the Extended one is returned instead.
		if( (v = getClasspath(EXTENDED)) != null && v.size()>0) return (String)v.get(0);
		else return null;
	}
	
	/**
	 * Returns all library jars that are required by this device
	 */
	public Vector getLibraries(){
		// Same list whose first element getExtendedApi returns.
		return getClasspath(EXTENDED);
	}
	
	/**
	 * Retrieves the list of standard API jars
	 */
	public Vector getStandardLibrary(){
		return getClasspath(STANDARD);
	}

	/**
	 * Retrieves the list of Optional API jars the user can select
	 */
	public Vector getOptionalLibrary(){
		return getClasspath(OPTIONAL);
	}
	
	/**
	 * Retrieves the included automatic melody list
	 */
	public AML getAML(){
		return (AML)parent.getChild(AML.class);
	}
	
	/**
	 * Retrieves the xml node for schematic drawings
	 */
	public Schematic getSchematic(){
		return (Schematic) parent.getChild(Schematic.class);
	}
	
	/**
	 * Returns the class that managers the rmp or jcm representation of the device or null if there is none
	 */
	public String getBuiltInApi(){
		Vector v;
		// BUILTIN yields at most one entry, so this is the first named BuiltIn.
		if( (v = getClasspath(BUILTIN)) != null && v.size()>0) return (String)v.get(0);
		else return null;
	}
	
	/**
	 * @return The name of the VM simulation or null if simulation is not supported
	 */
	public String getSimulationName(){
		Simulation s;
		if( (s = getSimulation()) != null){
			return s.name;
		} else {
			return null;
		}
	}

	/**
	 * Returns the filetype for the simulation or null if not available
	 */
	public String getSimulationFileType(){
		Simulation s;
		if( (s = getSimulation()) != null){
			return s.filetype;
		} else {
			return null;
		}
	}
	
	/**
	 * Returns the file suffix of all binary files of this device or null if this device is not supported
	 */
	public String getFileType(){
		return getBinarySuffix();	
	}
	/**
	 * A better name for getFileType()
	 */
	public String getBinarySuffix(){
		// An empty or unset suffix falls back to filetype, which may itself be null.
		if(parent.suffix != null && parent.suffix.length()>0) return parent.suffix;
		return parent.filetype;
	}
	@Override
	public String getName(){
		return name;
	}
	/**
	 * Return the Revision of this device or null if the values is null
	 */
	public String getRevision(){
		return revision;
	}
	public String getBuildDate(){
		return build;
	}
	/**
	 * Retrieves the file name of the xml file this device was created from
	 */
	public String getXMLfileName(){
		return xmlFileName;
	}
	/**
	 * Retrieves the VM type that must be used with this device or null if none.
	 * Same as getProtocol().
	 */
	public String getVm(){
		return getProtocol();
	}
	public String getProtocol(){
		// An empty or unset protocol falls back to vm, which may itself be null.
		if(parent.protocol != null && parent.protocol.length()>0) return parent.protocol;
		return parent.vm;
	}
	/**
	 * Retrieves the ArchiveType this device returns or null if it can not be accessed.
	 */
	public String getArchiveType(){
		return parent.archive;
	}
	
	@Override
	public boolean equals(Object o){
		if(o instanceof XMLDevice){
			XMLDevice d = (XMLDevice) o;
			String st;
			if(name != null){
				if(!name.equals( d.getName() )) return false;
			} else if(d.getName() != null) return false;
			if(revision != null){
				if(!revision.equals( d.getRevision() )) return false;
			} else if(d.getRevision() != null) return false;
			if(build != null){
				if(!build.equals( d.getBuildDate() )) return false;
			} else if(d.getBuildDate() != null) return false;
			// Uses the effective protocol, so a device with an empty protocol and a vm matches one
			// whose protocol equals that vm.
			if( (st = getProtocol()) != null){
				if(!st.equals( d.getProtocol() )) return false;
			} else if(d.getProtocol() != null) return false;
			if(xmlFileName != null){
				if(!xmlFileName.equals( d.getXMLfileName() )) return false;
			} else if(d.getXMLfileName() != null) return false;
			return true;
		} else return false;
	}
	
	@Override
	public String toString(){
		// Unset parts print as "null".
		return name + " " + revision + " " + build;
	}
}
