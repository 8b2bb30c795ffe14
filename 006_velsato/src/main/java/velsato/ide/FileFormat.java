/*
 * Describes one file format from a properties node. Any key the node lacks is taken from the
 * parent format, so settings cascade down the tree. The constructor also resolves the icon and
 * builds the list of child formats. Setters write changed values back into the same properties
 * node. Equality and hashing use only name, suffix and category.
 */
package velsato.ide;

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

public final class FileFormat implements ICommandSink {

    /**
     * Shared fallback icon source, consulted when an icon cannot be built directly from its name.
     */
    public static final IImageStreamLoader imageLoader;

    public String name;
    private ImageStream icon;

    public String domain;

    public String suffix;

    /**
     * Stores a resource key, not display text; getDescription resolves it through resourceBundle.
     */
    private String descriptionKey;

    private String compiler;

    private String category;

    private ResourceBundle resourceBundle;

    private FileFormat parent;
    /**
     * Stays null when the node has no child names. When filled, it can hold both registered
     * FileFormat objects and ConfigNode subnodes.
     */
    private ArrayList children;
    private boolean visible = true;
    private IProperties properties;
    /**
     * Set from the isApplication constructor flag and read by isAvailable.
     */
    private boolean restricted;

    static {
        imageLoader = ImageStreamLoaderFactory.getImageStreamLoader("velsato.util.fileformat");
    }

    public FileFormat(IProperties properties, FileFormat parent, boolean isApplication) {
        this.resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.util.fileformat");
        this.properties = properties;
        this.parent = parent;
        this.restricted = isApplication;

        // Each lookup passes the parent's value as the default, so a child without "name" inherits
        // its parent's name, and a root format gets null.
        this.name = properties.get("name", (parent != null) ? parent.getName() : null);
        this.domain = properties.get("domain", (parent != null) ? parent.getPath() : null);
        // "editor" is a second key for the domain, used only when "domain" is absent and no parent
        // supplies one.
        if (domain == null) {
            this.domain = properties.get("editor", (parent != null) ? parent.getPath() : null);
        }
        this.suffix = properties.get("suffix", (parent != null) ? parent.getSuffix() : null);
        this.descriptionKey = properties.get("description", (parent != null) ? parent.descriptionKey : null);
        this.compiler = properties.get("compiler", (parent != null) ? parent.getCompiler() : null);
        this.category = properties.get("category", (parent != null) ? parent.getCategory() : null);
        this.visible = properties.getBoolean("visible", (parent != null) ? parent.isVisible() : true);

        String iconName = properties.get("icon", null);
        String iconLocation = properties.get("iconlocation", null);
        int iconIndex = properties.getInt("iconindex", 0);

        if (iconName != null) {
            try {
                PluginClassLoader loader = null;
                // Adding a PluginClassLoader rooted at the icon location lets the icon load from
                // outside the default class path. With no location, the loader stays null.
                if (iconLocation != null) {
                    loader = new PluginClassLoader();
                    loader.addPath(iconLocation);
                }
                this.icon = new ImageStream(iconName, iconIndex, loader);
                if ((icon == null) && (imageLoader != null)) {
                    icon = imageLoader.getImageStream(iconName);
                }
            } catch (ImageNotFoundException e1) {
                if (imageLoader != null) {
                    icon = imageLoader.getImageStream(iconName);
                }
            }
        } else if (parent != null) {
            this.icon = parent.getImage();
        }

        String[] childNames = properties.getChildrenNames();
        if ((childNames != null) && (childNames.length > 0)) {
            children = new ArrayList();
            for (String name : childNames) {
                try {
                    // Node is a reference by name
                    FileFormat child = FormatRegistry.getFormat(name);
                    children.add(child);
                } catch (ConfigException ex) {
                    IProperties child = properties.getProperties(name);
                    // Node is either a subnode or empty
                    if (!child.listKeys().isEmpty()) {
                        // Node has subelements
                        ConfigNode subnode = new ConfigNode(child, this);
                        children.add(subnode);
                    }
                }
            }
        }
    }

    public final boolean isAvailable() {
        // True when this format is unrestricted, or when it is restricted but its parent is also
        // restricted.
        return ((!restricted) || (isParentRestricted()));
    }

    private boolean isParentRestricted() {
        return (((parent instanceof FileFormat)) && ((FileFormat) parent).restricted);
    }

    public final String getName() {
        return name;
    }

    public final ImageStream getImage() {
        return icon;
    }

    public final String getPath() {
        return domain;
    }

    public final String getSuffix() {
        return suffix;
    }

    public final String getDescription() {
        // Resolves the stored key through the bundle each time it is called.
        return (descriptionKey != null) ? resourceBundle.getString(descriptionKey) : null;
    }

    public final String getCompiler() {
        return compiler;
    }

    public final String getCategory() {
        return category;
    }

    public final void setDescription(String description) {
        // The argument is compared with the resolved description text, then stored as the new
        // description key and persisted.
        if ((description != null) && (!description.equals(getDescription()))) {
            this.descriptionKey = description;
            properties.put("description", descriptionKey);
        }
    }

    public final void setDomain(String domain) {
        // Null or unchanged values are ignored. Otherwise the field and the "domain" property are
        // updated together. The name and suffix setters follow the same rule.
        if ((domain != null) && (!domain.equals(this.domain))) {
            this.domain = domain;
            properties.put("domain", this.domain);
        }
    }

    public final void setIcon(ImageStream icon) {
        this.icon = icon;
        // The field is always assigned, but properties are written only for a named icon. The
        // location key is removed when there is no location, so a stale location is not reloaded
        // later.
        if ((this.icon != null) && (this.icon.getName() != null)) {
            properties.put("icon", this.icon.getName());
            properties.putInt("iconindex", this.icon.getIndex());
            if (this.icon.getLocation() != null) {
                properties.put("iconlocation", this.icon.getLocation());
            } else {
                properties.remove("iconlocation");
            }
        }
    }

    public final void setName(String name) {
        if ((name != null) && (!name.equals(this.name))) {
            this.name = name;
            properties.put("name", this.name);
        }
    }

    public final void setSuffix(String suffix) {
        if ((suffix != null) && (!suffix.equals(this.suffix))) {
            this.suffix = suffix;
            properties.put("suffix", this.suffix);
        }
    }

    /**
     * Deletes the backing properties node; the fields of this object keep their values.
     */
    public final void remove() {
        if (properties != null) {
            properties.remove();
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (other instanceof FileFormat) {
            FileFormat format = (FileFormat) other;
            // Each field matches when both values are equal, or when both are null.
            return ((((name != null) && (name.equals(format.getName()))) || (name == format.getName())) && (((suffix != null) && (suffix.equals(format.getSuffix()))) || (suffix == format.getSuffix())) && (((category != null) && (category.equals(format.getCategory()))) || (category == format.getCategory())));
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Hashes the same three fields that equals compares, so equal formats get equal hashes.
        return Objects.hash(name, suffix, category);
    }

    public final boolean isVisible() {
        return visible;
    }

    public final List getChildren() {
        // Returns the internal list itself, or null when the format has no children.
        return children;
    }

    @Override
    public final String toString() {
        return "Format name: " + name + ", domain: " + domain;
    }

}
