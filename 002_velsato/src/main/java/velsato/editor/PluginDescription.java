/*
 * Builds a hierarchical descriptor from a properties node: name, domain, an icon and a description
 * key that getType translates through the resource bundle. When an icon name is given, the image
 * is loaded with a PluginClassLoader, which gets iconLocation as a search path when one is set. If
 * that load throws ImageNotFoundException, the shared loader is tried instead. Without an icon
 * name, the parent FormatInfo's image is used. Each child properties node recursively becomes a
 * child descriptor.
 */
package velsato.editor;

import java.util.ArrayList;
import java.util.List;

import velsato.util.display.ImageNotFoundException;
import velsato.util.display.ImageStream;
import velsato.util.properties.IProperties;
import velsato.util.resource.IImageStreamLoader;
import velsato.util.resource.ImageStreamLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

public final class PluginDescription implements ComponentDescriptor 
{
	public static final IImageStreamLoader imageStreamLoader =ImageStreamLoaderFactory.getImageStreamLoader("velsato.util.fileformat");
	 
	private ResourceBundle resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.util.fileformat");
	
	private FormatInfo parent;
	private String name;
	private String description;
	private String domain;
	private ImageStream icon;
	private List children;
	
	public PluginDescription(IProperties properties,FormatInfo feature)
	{
		this.parent = feature;
		this.name = properties.get("name",null);
		this.description = properties.get("description",null);
		this.domain = properties.get("domain",null);
		
		String iconName = properties.get("icon",null);
		String iconLocation = properties.get("iconlocation",null);
		// An absent iconindex defaults to 0, which selects the first image.
		int iconIndex = properties.getInt("iconindex",0);
    
		if (iconName != null){
			try{
              velsato.util.plugin.PluginClassLoader cl = null;
    					if (iconLocation != null){
    						cl = new velsato.util.plugin.PluginClassLoader();
    						cl.addPath(iconLocation);
    					}
    					this.icon = new ImageStream(iconName,iconIndex,cl);
				        
    					if (this.icon == null)
    					  if (this.imageStreamLoader!=null)
    					    this.icon = this.imageStreamLoader.getImageStream(iconName);
    				}
    				catch (ImageNotFoundException infe){
              if (this.imageStreamLoader!=null) 
                this.icon = this.imageStreamLoader.getImageStream(iconName);
    				}     
		}
        else if (this.parent != null)
            this.icon = this.parent.getImageStream();
		
		String[] names = properties.getChildrenNames();
		// children stays null when the node reports no child names, so getItems can return null.
		if (names != null){
			this.children = new ArrayList();
			for (String name : names){
				IProperties propChilds = properties.getProperties(name);
				// Children receive this descriptor's FormatInfo parent rather than this
				// descriptor, so they inherit the same fallback icon.
				PluginDescription child = new PluginDescription(propChilds,this.parent);
				this.children.add(child);
			}
		}
	}

	public final String getName() 
	{
		return this.name;
	}

	public final ImageStream getImageStream() 
	{
		return this.icon;
	}

	public final String getType() 
	{
		// A null description key yields null instead of a bundle lookup.
		if (this.description != null)
			return this.resourceBundle.getString(this.description);
		else
			return null;
	}

	public final String getHref()
	{
		return this.domain;
	}

	public final List getItems()
	{
		return this.children;
	}
}
