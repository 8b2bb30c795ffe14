package velsato.tools.PictureEdit;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import velsato.util.display.ImageNotFoundException;
import velsato.util.display.ImageStream;
import velsato.util.plugin.PluginClassLoader;
import velsato.util.properties.IProperties;
import velsato.util.resource.IImageStreamLoader;
import velsato.util.resource.ImageStreamLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

/**
 * Representation of file format.
 * <p>
 * 
 * <table border>
 * <caption>File Format Definition</caption>
 * <tr>
 * <th>Tag</th>
 * <th>Values</th>
 * <th>Description</th>
 * </tr>
 * <tr>
 * <td>( name )</td>
 * <td>(String)</td>
 * <td>Format name</td>
 * </tr>
 * <tr>
 * <td>( description )</td>
 * <td>(String)</td>
 * <td>File format description key in resource bundle</td>
 * </tr>
 * <tr>
 * <td>( icon )</td>
 * <td>(String)</td>
 * <td>Icon name</td>
 * </tr>
 * <tr>
 * <td>( iconlocation )</td>
 * <td>(Path)</td>
 * <td>Location in class path where to search for icon images</td>
 * </tr>
 * <tr>
 * <td>( iconindex )</td>
 * <td>(Integer)</td>
 * <td>Images index in image set</td>
 * </tr>
 * <tr>
 * <td>( domain )</td>
 * <td>(String)</td>
 * <td>Format editor domain</td>
 * </tr>
 * <tr>
 * <td>( suffix )</td>
 * <td>(String)</td>
 * <td>Suffix assigned to the format</td>
 * </tr>
 * <tr>
 * <td>( category )</td>
 * <td>(String)</td>
 * <td>Format category</td>
 * </tr>
 * <tr>
 * <td>( compiler )</td>
 * <td>(String)</td>
 * <td>Format specific compiler factory</td>
 * </tr>
 * </table>
 * <p>
 * Format definition is read from an
 * {@link velsato.util.properties.IProperties} group.
 */

public final class ContentFormat implements DesignElement {

	private IProperties properties;
	/**
	 * This loader is shared by all formats and may be null, which turns off the fallback icon
	 * lookup.
	 */
	public static final IImageStreamLoader imageStreamLoader = ImageStreamLoaderFactory
			.getImageStreamLoader("velsato.util.fileformat");
	private ResourceBundle resourceBundle = ResourceBundleFactory
			.getResourceBundle("velsato.util.fileformat");

	private ContentFormat parent;
	private ArrayList children;
	public String name;

	private ImageStream icon;

	public String domain;

	private boolean visible = true;

	/**
	 * Assigned file suffix.
	 */
	public String suffix;

	private String descriptionKey;
	private String compiler;
	private String category;

	/**
	 * Creates new format from the <i>properties</i>. If <i>parent</i> is not
	 * null, absent properties are loaded from its definition.
	 */
	public ContentFormat(IProperties params, ContentFormat parent,
			final boolean supportIV) {
		// Each attribute falls back to the parent's value when absent. Without a parent the
		// fallback is null, or true for visibility.
		this.properties = params;
		this.parent = parent;

		name = params.get("name", (parent != null ? parent.getName() : null));
		domain = params.get("domain", null);

		// Special case: "editor" is allowed as an alias for "domain"
		if (domain == null) {
			// "editor" is read only when "domain" is missing, so "domain" wins when both are set.
			domain = params.get("editor", (parent != null ? parent.getDomain()
					: null));
		}

		suffix = params.get("suffix", (parent != null ? parent.getSuffix()
				: null));

		// Display resource key
		descriptionKey = params.get("description", (parent != null ? parent
				.descriptionKey : null));
		compiler = params.get("compiler", parent != null ? parent.getCompiler()
				: null);
		category = params.get("category", parent != null ? parent.getCategory()
				: null);
		visible = params.getBoolean("visible", parent != null ? parent
				.isVisible() : true);

		// Icon parameters
		String name = params.get("icon", null);
		String location = params.get("iconlocation", null);
		int index = params.getInt("iconindex", 0);
		// An icon given here replaces the parent's. The parent icon is inherited only when there
		// is no "icon" key, and location and index are used only together with it.
		if (name != null) {
			try {
				PluginClassLoader loader = null;
				// Without an "iconlocation" the ImageStream gets a null loader.
				if (location != null) {
					loader = new PluginClassLoader();
					loader.addPath(location);
				}
				icon = new ImageStream(name, index, loader);

				// If we can't find it in the plugin's directory, try
				// our default directories.
				if (icon == null && imageStreamLoader != null) {
					icon = imageStreamLoader.getImageStream(name);
				}
			} catch (ImageNotFoundException x) {

				// Otherwise, try our default image repository.
				if (imageStreamLoader != null) {
					// With no shared loader the icon stays null.
					icon = imageStreamLoader.getImageStream(name);
				}

			}
		} else if (parent != null) {
			icon = parent.getIcon();
		}

		// A format without child groups leaves children null, so getChildren returns null rather
		// than an empty list.
		String names[] = params.getChildrenNames();
		if (names == null || names.length <= 0)
			return;

		children = new ArrayList();
		for (String name2 : names) {
			try {
				// A child name that is a registered format is reused as it is. Otherwise its
				// properties group becomes a ConfigNode, which gets this format's parent rather
				// than this format. Empty groups are skipped.
				ContentFormat child = FileFormatRegistry.findByName(name2);
				children.add(child);
			} catch (EditorException x) {
				IProperties props = params.getProperties(name2);
				if (props.listKeys().isEmpty())
					continue;

				ConfigNode config = new ConfigNode(props, this.parent);
				children.add(config);
			}
		}
	}

	/**
	 * Return format name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Return format icon.
	 */
	public ImageStream getIcon() {
		return icon;
	}

	/**
	 * Return format domain.
	 */
	public String getDomain() {
		return domain;
	}

	/**
	 * Return the format suffix.
	 */
	public String getSuffix() {
		return suffix;
	}

	/**
	 * Return long format description.
	 */
	public String getDescription() {
		// Returns the bundle text for the key, not the key itself, and null when no description is
		// set.
		if (descriptionKey != null) {
			return resourceBundle.getString(descriptionKey);
		}
		return null;
	}

	/**
	 * Return compiler factory class name. Consult implementation of
	 * {@link FactoryRegistry} concerning details.
	 * 
	 * @see FactoryRegistry#getByName
	 */
	public String getCompiler() {
		return compiler;
	}

	/**
	 * Return format category.
	 */
	public String getCategory() {
		return category;
	}

	/**
	 * dispose the format.
	 */
	public void dispose() {
		// Calls remove on the properties group this format was read from. The fields keep their
		// values.
		if (properties != null)
			properties.remove();
	}

	/**
	 * Equality for content formats.
	 */
	public boolean equals(Object obj) {
		// Equality compares name, suffix and category, each null-safe. Domain, icon and visibility
		// are not compared.
		if (obj == this) {
			return true;
		}
		if (obj instanceof ContentFormat) {
			ContentFormat format = (ContentFormat) obj;
			if (((name != null && name.equals(format.getName())) || name == format
					.getName())
					&& ((suffix != null && suffix.equals(format.getSuffix())) || suffix == format
							.getSuffix())
					&& ((category != null && category.equals(format
							.getCategory())) || category == format
							.getCategory())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Hash code consistent with equals.
	 */
	public int hashCode() {
		return Objects.hash(name, suffix, category);
	}

	/**
	 * check whether this format should be visible in the GUI.
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * get all children.
	 */
	public List getChildren() {
		return this.children;
	}

	/**
	 * get a string representation.
	 */
	public String toString() {
		return "Format name: " + name + ", domain: " + domain;
	}
}
