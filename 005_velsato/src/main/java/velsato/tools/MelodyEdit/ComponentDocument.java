/*
 * Component document loaded from XML, holding an optional circuit and symbol. The IEditableContent
 * constructor reads the whole input stream into a string and unmarshals it with XmlLoader through
 * a "jibx" context. The static find method looks a component up by a "base/name" path in a table
 * of ClassPathManagers keyed by base directory. It returns null when nothing matches.
 */
package velsato.tools.MelodyEdit;

import velsato.util.project.IEditableContent;
import velsato.util.xml.oldtools.CompatibilityTools;

final
public
class ComponentDocument
extends velsato.tools.MelodyEdit.BaseElement
implements velsato.tools.MelodyEdit.ValueHolder
{             

	public velsato.tools.MelodyEdit.Selection circuit;
	public velsato.tools.MelodyEdit.Symbol symbol;
    
	public ComponentDocument() {
		super("component", null);
	}
    
	public ComponentDocument(String name, IEditableContent type) throws velsato.util.xml.XMLException, java.io.IOException {
		super("component", type);
		load(name, this, type.getInputStream(), null);
	}

	public final boolean hasSymbol() {
		return symbol != null;
	}
    
	/**
	 * Also sets the symbol's back reference to this document, so symbol must not be null.
	 */
	public final void setSymbol(velsato.tools.MelodyEdit.Symbol symbol) {
		this.symbol = symbol;
		this.symbol.document = this;
	}
    
	public final boolean hasCircuit() {
		return circuit != null;
	}
    
    public final static velsato.tools.MelodyEdit.ComponentDocument find(
    		String name, java.util.Hashtable classpaths, final boolean sort) throws java.io.IOException {
        
    	try {
    		
    		// The path splits at its last "/", or at the platform separator if there is none:
    		// "lib/gates/and2" gives base "lib/gates" and file "and2".
    		int slash = name.lastIndexOf("/");
    		if(slash == -1)
    			slash = name.lastIndexOf(java.io.File.separator);

    		ClassPathManager path;
    		// A separator at index 0 or at the very end leaves no usable base or file, so find
    		// returns null.
    		if(slash > 0 && name.length() > slash + 1) {
    			String base = name.substring(0, slash);
    			String file = name.substring(slash + 1);

    			if((path = (ClassPathManager) classpaths.get(base)) != null) {
    	           
    				// Only ComponentDocument entries pass the filter; sort is passed straight to
    				// filterEntries.
    				java.util.ArrayList entries = path.filterEntries(
    						new Filter() {
    							public final boolean accept(ValueHolder file) {
    								return file instanceof ComponentDocument;
    							}
    						}
    						, sort);
    	            
    				for(int i=0; i<entries.size(); i++) {
    					ComponentDocument document = (ComponentDocument) entries.get(i);
    					// The first entry whose name equals the file part is returned.
    					if(document.name.equals(file)) {
    						document.content = document.content;
    						return document;
    					}
    				}
    	            
    			}
    		}
		} catch(Exception e) {
    		e.printStackTrace();    		
    		throw new java.io.IOException(e.getMessage());
    	}
    		           
    	return null;
    }
    
    private final static ComponentDocument load(
    		String path, 
    		ComponentDocument document, 
    		java.io.InputStream is, 
    		java.util.Hashtable stack) throws velsato.util.xml.XMLException, java.io.IOException {
        
    	// The whole stream is read into a string first; getBytes() then re-encodes it with the
    	// platform default charset.
    	String text = CompatibilityTools.unmarshalString(is);
    	java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream(text.getBytes());
    	
    	XmlLoader loader;
    	
        (loader = new XmlLoader()).table = stack;
        document = (ComponentDocument) loader.unmarshal(document, 
        		velsato.util.xml.UnmarshallingContextFactory.create("jibx", bais));
        
        String fullPath = path + "/" + document.name;

		return document;        
    }

    @Override
    public final String toString() {
    	return name;
    }

}
