package velsato.ide;

import java.util.ArrayList;
import java.util.List;

import velsato.util.display.ImageNotFoundException;
import velsato.util.display.ImageStream;
import velsato.util.plugin.PluginClassLoader;
import velsato.util.properties.IProperties;
import velsato.util.resource.IImageStreamLoader;
import velsato.util.resource.ImageStreamLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

/**
 * A node of the file format configuration tree.
 */
public final class ConfigNode implements BundleEntry
{
	public static final IImageStreamLoader imageLoader;

	static
	{
		imageLoader=ImageStreamLoaderFactory.getImageStreamLoader("velsato.util.fileformat");
	}

	private ResourceBundle resourceBundle=
		ResourceBundleFactory.getResourceBundle("velsato.util.fileformat");

	private FileFormat parent;

	private String name;
	private String description;
	private String domain;

	private ImageStream image;

	private List children;

	/**
	 * Reads name, description, domain and icon settings from r, then builds one child node for
	 * each child properties entry; every child gets the same FileFormat parent as this node.
	 */
	public ConfigNode(IProperties r,FileFormat fileFormat)
	{
		parent=fileFormat;
		name=r.get("name",null);
		description=r.get("description",null);
		domain=r.get("domain",null);
		String icon=r.get("icon",null);
		String iconLocation=r.get("iconlocation",null);
		int iconIndex=r.getInt("iconindex",0);

		// Without an icon setting the node takes the parent's image; with neither an icon nor a
		// parent, image stays null.
		if(icon!=null)
		{
			try
			{
				// Stays null when no iconlocation is configured.
				PluginClassLoader classLoader=null;
				if(iconLocation!=null)
				{
					// custom class loader for the icon location
					(classLoader=new PluginClassLoader()).addPath(iconLocation);
				}

				image=new ImageStream(icon,iconIndex,classLoader);
				if(image==null&&imageLoader!=null)
				{
					image=imageLoader.getImageStream(icon);
				}
			}
			catch(ImageNotFoundException e)
			{
				// If the icon is not found through the class loader, look it up through the shared
				// loader for the fileformat package instead.
				if(imageLoader!=null)
				{
					image=imageLoader.getImageStream(icon);
				}
			}
		}
		else if(parent!=null)
		{
			image=parent.getImage();
		}

		String[] childrenNames;
		// children stays null when r reports no child names, so getChildren can return null.
		if((childrenNames=r.getChildrenNames())!=null)
		{
			children=new ArrayList();
			for(String name : childrenNames)
			{
				IProperties p=r.getProperties(name);
				ConfigNode node=new ConfigNode(p,parent);
				children.add(node);
			}
		}
	}

	/**
	 * Gets the name of this node.
	 * @return the name of this node
	 */
	public final String getName()
	{
		return name;
	}

	/**
	 * Gets the image identifying this node.
	 * @return the image identifying this node
	 */
	public final ImageStream getImage()
	{
		return image;
	}

	/**
	 * Get the description of the content kind represented by this node.
	 * @return the description of the node
	 */
	public final String getDescription()
	{
		// The stored description is a resource key and is resolved through the bundle on every
		// call.
		return description!=null?resourceBundle.getString(description):null;
	}

	/**
	 * Gets the domain of this node.
	 * @return the domain of this node
	 */
	public final String getPath()
	{
		// Returns the domain setting.
		return domain;
	}

	/**
	 * Gets the list of children of this node.
	 * @return the list of child nodes of this node
	 */
	public final List getChildren()
	{
		return children;
	}
}
