package velsato.tools.PictureEdit;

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
 * A ConfigNode is built from a properties object. It reads the domain and the icon of the node and creates a child
 * {@link ConfigNode ConfigNode} for every child properties object.
 */
public final class ConfigNode implements ItemSource {
	public static final IImageStreamLoader imageLoader = ImageStreamLoaderFactory.getImageStreamLoader("velsato.util.fileformat");

	private ContentFormat content;

	private String domain;

	private ImageStream icon;

	private List children;

	/**
	 * Constructs a new configuration node.
	 * 
	 * @param pro
	 *            contains initialization data for the node.
	 * @param content
	 *            the format whose icon is used if no icon is given.
	 */
	public ConfigNode(IProperties pro, ContentFormat content) {
		ResourceBundleFactory.getResourceBundle("velsato.util.fileformat");
		this.content = content;
		pro.get("name", null);
		pro.get("description", null);
		domain = pro.get("domain", null);
		// "icon" names the image, "iconlocation" is an extra class path to load it from, and
		// "iconindex" defaults to 0.
		String image = pro.get("icon", null), filepath = pro.get("iconlocation", null);
		int index = pro.getInt("iconindex", 0);
		if (image != null) {
			try {
				PluginClassLoader classloader = null;
				if (filepath != null) {
					classloader = new PluginClassLoader();
					classloader.addPath(filepath);
				}
				icon = new ImageStream(image, index, classloader);
				if ((icon == null) && (imageLoader != null)) icon = imageLoader.getImageStream(image);
			} catch (ImageNotFoundException e) {
				if (imageLoader != null) icon = imageLoader.getImageStream(image);
			}
		} else if (content != null) icon = content.getIcon();
		String[] list;
		// Without child names, children stays null, so getItems returns null rather than an empty
		// list.
		if ((list = pro.getChildrenNames()) != null) {
			children = new ArrayList();
			for (String name : list) {
				IProperties properties = pro.getProperties(name);
				// Every child reuses this node's content format; the recursion is as deep as the
				// nested properties.
				ConfigNode child = new ConfigNode(properties, this.content);
				children.add(child);
			}
		}
	}

	/**
	 * Returns the domain of this node.
	 * 
	 * @return the domain of this node.
	 */
	public final String getLabel() {
		return domain;
	}

	public final List getItems() {
		return children;
	}
}
