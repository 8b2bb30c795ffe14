/*
 * Builds a file format entry from a property set. It records the domain, resolves an icon, then
 * recursively builds one child entry per child property name. An icon name is loaded through
 * ImageStream, with a plugin class loader when a location is given, or through the shared loader
 * when loading fails. Without an icon name, the owner's icon is reused.
 */
package velsato.tools.MelodyEdit;

import java.util.ArrayList;
import java.util.List;

import velsato.util.display.ImageNotFoundException;
import velsato.util.display.ImageStream;
import velsato.util.plugin.PluginClassLoader;
import velsato.util.properties.IProperties;
import velsato.util.resource.IImageStreamLoader;
import velsato.util.resource.ImageStreamLoaderFactory;
import velsato.util.resource.ResourceBundleFactory;

/**
 * A file format entry read from properties, with its domain, icon and
 * child entries.
 * 
 */
public final class FormatEntry implements Section {
	/**
	 * Shared loader, used only as the fallback source when an icon cannot be loaded directly.
	 */
	public static final IImageStreamLoader loader = ImageStreamLoaderFactory.getImageStreamLoader("velsato.util.fileformat");

	private FileFormat owner;
	
	private String domain; 

	private ImageStream icon;
	
	private List children;
	
	public FormatEntry(IProperties props,FileFormat owner) {
		super();
		ResourceBundleFactory.getResourceBundle("velsato.util.fileformat");
		
		this.owner = owner;
		
		props.get("name",null);
		props.get("description",null);
		
		this.domain = props.get("domain",null);
		
		
		final String iconName = props.get("icon",null);
		final String location = props.get("iconlocation",null);
		// A missing iconindex defaults to 0.
		final int index = props.getInt("iconindex", 0);
		
		if(iconName!=null) {
			try {
				PluginClassLoader cl = null;
				// The class loader is created only when iconlocation is set; otherwise null is
				// passed to ImageStream.
				if(location!=null) {
					cl = new PluginClassLoader();
					cl.addPath(location);
				}
				this.icon = new ImageStream(iconName,index,cl);
				if((this.icon==null) && (loader!=null)){
					this.icon = loader.getImageStream(iconName);
				}
				
			} catch (ImageNotFoundException e) {
				// Fallback when the named icon is not found; if there is no shared loader, icon
				// stays null.
				if(loader!=null) {
					this.icon = loader.getImageStream(iconName);
				}
				
			}
		} else {
			// With neither an icon name nor an owner, icon stays null.
			if(this.owner!=null){
				this.icon = this.owner.getIcon();
			}
		}
			
		String[] childPath = props.getChildrenNames();
		// Without child names, children stays null, so getChildren returns null rather than an
		// empty list.
		if(childPath!=null) {
			this.children = new ArrayList();
			for(String element:childPath) {
				IProperties childProps = props.getProperties(element);
				// Children get the same owner, not this entry, so an icon-less child inherits the
				// format's icon.
				FormatEntry childEntry = new FormatEntry(childProps,this.owner);
				children.add(childEntry);
			}
		}
		
		
	}
	
	public final String getDomain() {
		return this.domain;
	}
	
	public final List getChildren() {
		return children;
	}
}
