package velsato.editor;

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

/** Defines an object describing a file type. Such a description includes
  * the name of the type, an icon, a domain, a suffix, a compiler and a
  * category, read from an IProperties object. Sub properties describe
  * child entries.
  * The FormatInfo class also registers a static variable:
  * <ul>
  * <li>imageLoader : a static reference to the image loader.  The 
  *     image loader is used to obtain image resources associated
  *     with the file type.
  * </ul>
  */
public final class FormatInfo implements ExtendedSignal {

	/** Loader of ImageStreams, used when an icon cannot be
	  * loaded directly.
      */
	public final static IImageStreamLoader imageLoader =
	  ImageStreamLoaderFactory.getImageStreamLoader("velsato.util.fileformat");
	private ResourceBundle bundle =
	  ResourceBundleFactory.getResourceBundle("velsato.util.fileformat");
 
	/** The name of the format.
	  */
	public String name;
	/** Stores the image describing the type.
	  */
	private ImageStream icon;
	/** Stores the domain id of the type.
	  */
	public String domain;
	/** The suffix associated with the file type
	  */
	public String suffix;
	/** Resource key of the description of the type
	  */
	private String description;

	/** The compiler associated with this file type
	  */
	private String compiler;
	/** The category of the file type.
	  */
	private String category;
	/** The parent FormatInfo or null. Its values
	  * are used as defaults for any property not
	  * specified by this one.
	  */
	private FormatInfo parent;
	/** defines visibility of the format
	  * description. Can be set to false in
	  * a property to hide the format.
	  */
	private boolean visible = true;
	/** The properties defining the object.
	  */
	private IProperties properties;
	/** The children collection of descriptions of editors.
	  */
	private ArrayList children;

	/** true for the registry's built-in formats (the constructor's flag) */
	private boolean restricted;

	/** Construct a file type registry node given an IProperties
	  * object to define it. The IProperties object is used also
	  * to create the description of any child described as a sub
	  * Properties object.
	  * @param properties the properties containing definitions of the
	  *	 type.
	  * @param parent the parent One or null.
	  * @param flag true for a built-in format of the registry.
	  */
	public FormatInfo (IProperties properties, FormatInfo parent, boolean flag) {
	  this.properties = properties;
	  this.parent = parent;
	  this.restricted = flag;
	  // Every value read below falls back to the parent's value when a parent is given, so a child
	  // inherits whatever it leaves unset.
	  name = properties.get ("name", parent != null ? parent.getName() : null);
	  domain = properties.get ("domain", null);
	  // fallback to old style... (editor instead of domain)
	  if (domain == null) {
		// The old "editor" key is read when "domain" is missing; without either the parent's
		// domain is inherited.
		domain = properties.get ("editor", parent != null ? parent.getHref() : null);
	  }
	  suffix = properties.get ("suffix", parent != null ? parent.getSuffix() : null);
	  description = properties.get ("description", parent != null ? parent.description : null);
	  compiler = properties.get ("compiler", parent != null ? parent.getCompiler() : null);
	  category = properties.get ("category", parent != null ? parent.getCategory() : null);
	  // Without a parent, a format is visible unless "visible" is set to false.
	  visible = properties.getBoolean ("visible", parent != null ? parent.isVisible() : true);
	  String icon = properties.get ("icon", null);
	  String iconLocation = properties.get ("iconlocation", null);
	  // The icon index defaults to 0 when "iconindex" is not set.
	  int iconIndex = properties.getInt ("iconindex", 0);
	  if (icon != null) {
		try {
		  PluginClassLoader loader = null;
		  // A dedicated loader is built only when "iconlocation" is set; otherwise the ImageStream
		  // gets a null loader.
		  if (iconLocation != null) {
		    loader = new PluginClassLoader();
		    loader.addPath(iconLocation);
		  }
          this.icon = new ImageStream (icon, iconIndex, loader);
		  if (this.icon == null && imageLoader != null) {
            this.icon = imageLoader.getImageStream(icon);
		  }
		} catch (ImageNotFoundException exc) {
		  // If the icon cannot be found, the shared image loader is tried. If that loader is null,
		  // no icon is set.
		  if (imageLoader != null) {
            this.icon = imageLoader.getImageStream(icon);
		  }
		}
	  } else {
		// The parent's icon is inherited only when no "icon" key is given at all.
		if (parent != null) {
		  this.icon = parent.getImageStream();
		}
	  }
	  // process the sub members here:
	  String[] subs = properties.getChildrenNames();
	  // With no sub entries, children stays null, so getItems returns null rather than an empty
	  // list.
	  if (subs != null && subs.length > 0) {
	    children = new ArrayList();
	    for (String sub : subs) {
		  try {
			// if there is info about it in the
			// global registry, just reference it
			FormatInfo childInfo = FileFormatRegistry.getByDomain(sub);
			children.add(childInfo);
		  } catch (ConfigurationException exc) {
		    IProperties subProps = properties.getProperties(sub);
			// Sub entries with no keys are skipped, so the list can hold both FormatInfo and
			// PluginDescription objects.
			if (!subProps.listKeys().isEmpty()) {
		      PluginDescription info = new PluginDescription(subProps, this);
			  children.add(info);
			}
		  }
		}
	  }
	}

	public final String getName() {
	  return name;
	}

	public final ImageStream getImageStream() {
	  return icon;
	}

	public final String getHref() {
	  return domain;
	}

	public final String getSuffix() {
	  return suffix;
	}

	/** Gets the localized description of the type.
	  */
	public final String getType() {
	  // Returns null when no description key is set; otherwise the key is looked up in the
	  // resource bundle.
	  String ret = null;
      if (description != null) {
        ret = bundle.getString(description);
 	  }
	  return ret;
	}

	/** A user format is always available (deletable); a built-in only when its parent is restricted too. */
	public final boolean isAvailable() {
		return !restricted || (parent instanceof FormatInfo && ((FormatInfo) parent).restricted);
	}
	// Like the other setters, null and unchanged values are ignored, and a change is written into the
	// properties.
	public final void setDescription(String description) {
		if (description != null && !description.equals(this.description)) { this.description = description; properties.put("description", description); }
	}
	public final void setDomain(String domain) {
		if (domain != null && !domain.equals(this.domain)) { this.domain = domain; properties.put("domain", domain); }
	}
	public final void setName(String name) {
		if (name != null && !name.equals(this.name)) { this.name = name; properties.put("name", name); }
	}
	public final void setSuffix(String suffix) {
		if (suffix != null && !suffix.equals(this.suffix)) { this.suffix = suffix; properties.put("suffix", suffix); }
	}
	public final void setIcon(ImageStream icon) {
		this.icon = icon;
		if (icon != null && icon.getName() != null) {
			properties.put("icon", icon.getName());
			properties.putInt("iconindex", icon.getIndex());
			if (icon.getLocation() != null) properties.put("iconlocation", icon.getLocation());
			else properties.remove("iconlocation");
		}
	}
	public final String getCompiler() {
	  return compiler;
	}

	public final String getCategory() {
	  return category;
	}

	public final void releaseProperties() {
          if (properties != null) {
	    // Removes the backing properties; the field values copied in the constructor remain.
	    properties.remove();
	  }
	}

	/** Compares two name / suffix / category
	  * tuples for equality.
	  */
	public final boolean equals(Object obj) {
	  if (obj == this) {
	    return true;
	  } else if (obj instanceof FormatInfo) {
	    FormatInfo ref = (FormatInfo)obj;
		// Name, suffix and category must each match, with two nulls counting as equal. Domain,
		// icon and visibility are ignored.
		if (((this.name != null && this.name.equals(ref.getName())) || this.name == ref.getName()) &&
		    ((this.suffix != null && this.suffix.equals(ref.getSuffix())) || this.suffix == ref.getSuffix()) &&
	        ((this.category != null && this.category.equals(ref.getCategory())) || this.category == ref.getCategory())) {
	      return true;
		} else {
		  return false;
		}
	  } else {
		return false;
	  }
	}

	/** Hash code consistent with equals (name, suffix and category).
	  */
	public final int hashCode() {
	  int h = name != null ? name.hashCode() : 0;
	  h = 31 * h + (suffix != null ? suffix.hashCode() : 0);
	  return 31 * h + (category != null ? category.hashCode() : 0);
	}

	/** Determines if the file type is
	  * visible. Visibility is set to true,
	  * unless expicitly specified otherwise
	  * in the description.
	  */
	public final boolean isVisible() {
	  return visible;
	}

	/** Gets the list of sub descriptions
	  * for this node. The list contains
	  * both editor info objects and plugin
	  * descriptions.
	  * @return the child nodes of this description
	  */
	public final List getItems() {
		return children;
	}

	/** Returns a short description of the format.
	  */
	public final String toString() {
	  return "Format name: " + name + ", domain: " + domain;
	}
}
