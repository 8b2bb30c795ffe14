/*
 * Builds a descriptor of one file format from a property set and exposes the result through
 * getters. Any setting missing from the properties is taken from an optional parent descriptor.
 * The constructor resolves the plain values first, then an icon, then a child list. Each child
 * name in that list is looked up in FormatRegistry or, failing that, built as a ConfiguredItem
 * from the nested properties. Descriptions are stored as keys and localized through a shared
 * bundle only when getDescription is called. Equality and hashing use name, suffix and category
 * alone.
 */
package velsato.tools.FontEdit;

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
 * Descriptor of a file format, read from its properties.
 */
public final class FormatDescriptor implements NameableEntity
{

    /**
     * Used only by getDescription to localize descriptionKey; the descriptor itself stores only
     * the key.
     */
    private ResourceBundle         bundle    = ResourceBundleFactory
                                                     .getResourceBundle( "velsato.util.fileformat" ); // NOI18N

    /**
     * Shared by all descriptors as the fallback source for an icon when loading the named image
     * through ImageStream fails.
     */
    public static final IImageStreamLoader imageLoader
                                             = ImageStreamLoaderFactory.getImageStreamLoader( "velsato.util.fileformat" ); // NOI18N

    public String                  name;
    private ImageStream            icon;
    public String                  domain;
    public String                  suffix;
    private String                 descriptionKey;
    private String                 compiler;
    private String                 category;
    /**
     * The constructor copies the inherited values from the parent once, so later changes to the
     * parent are not seen through this descriptor's getters.
     */
    private FormatDescriptor       parent;
    private boolean                visible   = true;
    private IProperties            properties;
    /**
     * Stays null when the property set names no children; otherwise it may hold both
     * FormatDescriptor and ConfiguredItem entries.
     */
    private ArrayList              children;

    public FormatDescriptor( IProperties properties, FormatDescriptor parent, boolean flag )
    {
        this.properties = properties;
        this.parent = parent;
        // Each lookup passes the parent's value as the fallback, so a child with no such key takes
        // its parent's setting, while a root descriptor falls back to null.
        name = properties.get( "name", (parent != null ? parent.getName() : null) );
        domain = properties.get( "domain", (parent != null ? parent.getDomain() : null) );
        // The editor key stands in for domain and is read only when the domain lookup gave null.
        if (domain == null) {
            domain = properties.get( "editor", (parent != null ? parent.getDomain() : null) );
        }
        suffix = properties.get( "suffix", (parent != null ? parent.getSuffix() : null) );
        // Reads the parent's raw key rather than getDescription, so the child inherits the key and
        // localizes it through its own bundle.
        descriptionKey = properties.get( "description", (parent != null ? parent.descriptionKey : null) );
        compiler = properties.get( "compiler", (parent != null ? parent.getCompiler() : null) );
        category = properties.get( "category", (parent != null ? parent.getCategory() : null) );
        // A root descriptor is visible unless its properties say otherwise; a child inherits its
        // parent's visibility.
        visible = properties.getBoolean( "visible", (parent == null ? true : parent.isVisible()) );
        String iconName = properties.get( "icon", null );
        String iconLocation = properties.get( "iconlocation", null );
        int iconIndex = properties.getInt( "iconindex", 0 );
        if (iconName != null) {
            try {
                PluginClassLoader pluginLoader = null;
                // With iconlocation set, the image is looked up through a new plugin loader given
                // that path; without it, a null loader is passed to ImageStream.
                if (iconLocation != null) {
                    pluginLoader = new PluginClassLoader();
                    pluginLoader.addPath( iconLocation );
                }
                icon = new ImageStream( iconName, iconIndex, pluginLoader );
                if (icon == null && imageLoader != null) {
                    icon = imageLoader.getImageStream( iconName );
                }
            } catch (ImageNotFoundException e) {
                // If ImageStream reports the image missing, the shared loader is tried by name;
                // with no shared loader, icon stays null.
                if (imageLoader != null)
                    icon = imageLoader.getImageStream( iconName );
            }
        } else if (parent != null) {
            // The parent's ImageStream object is reused only when no icon key is given; it is
            // shared, not loaded again.
            icon = parent.getIcon();
        }
        // Insert all children of this format
        String[] namesChildren = properties.getChildrenNames();
        if (namesChildren != null && namesChildren.length > 0) {
            children = new ArrayList();
            for (String childName : namesChildren) {
                try {
                    // A name known to FormatRegistry is added as that registered descriptor.
                    FormatDescriptor childDescriptor = FormatRegistry.getFormat( childName );
                    children.add( childDescriptor );
                } catch (EditException ex) {
                    // Try to load as ConfiguredItem otherwise
                    IProperties childProperties;
                    // Otherwise the nested property set under that name is used, and a child whose
                    // set has no keys is skipped without error.
                    if (!(childProperties = properties.getProperties( childName )).listKeys().isEmpty()) {
                        ConfiguredItem item = new ConfiguredItem( childProperties, this );
                        children.add( item );
                    }
                }
            }
        }
    }

    public final String getName()
    {
        return (name);
    }

    /**
     * Get icon image stream.
     * 
     * @return the ImageStream
     */
    public final ImageStream getIcon()
    {
        return (icon);
    }

    /**
     * Get domain name of this format.
     * 
     * @return the domain name.
     */
    public final String getDomain()
    {
        return (domain);
    }

    /**
     * Get default extension for files of this format.
     * 
     * @return the default extension.
     */
    public final String getSuffix()
    {
        return (suffix);
    }

    /**
     * @return the localized description
     */
    public final String getDescription()
    {
        // Returns null when neither this descriptor nor any ancestor set a description key.
        return (descriptionKey != null) ? bundle
                .getString( descriptionKey ) : null;
    }

    /**
     * @return the compiler
     */
    public final String getCompiler()
    {
        return (compiler);
    }

    /**
     * @return the category
     */
    public final String getCategory()
    {
        return (category);
    }

    /**
     * Discard the stored properties of this format.
     */
    public final void discard()
    {
        if (properties != null) {
            // Removes the stored properties; the fields read from them in the constructor keep
            // their values.
            properties.remove();
        }
    }

    public final boolean equals( Object o )
    {
        if (o == this) {
            return true;
        }
        if (o instanceof FormatDescriptor) {
            FormatDescriptor fd = (FormatDescriptor)o;
            // Name, suffix and category must each be equal or both null. Domain, icon, visibility
            // and children are not compared, so two formats differing only there are equal.
            if ((name != null && name.equals( fd.getName() ) || name == fd.getName())
                    && (suffix != null && suffix.equals( fd.getSuffix() ) || suffix == fd.getSuffix())
                    && (category != null && category.equals( fd.getCategory() ) || category == fd.getCategory())) {
                return true;
            }
        }
        return false;
    }

    public final int hashCode()
    {
        // Combines the same three fields as equals, with null counting as 0, so equal descriptors
        // get equal hash codes.
        int h = (name != null ? name.hashCode() : 0);
        h = 31 * h + (suffix != null ? suffix.hashCode() : 0);
        h = 31 * h + (category != null ? category.hashCode() : 0);
        return h;
    }

    /**
     * Is this format visible?
     * 
     * @return true if so.
     */
    public final boolean isVisible()
    {
        return (visible);
    }

    /**
     * @return the children
     */
    public final List getChildren()
    {
        // Returns the internal list itself, or null if no child names were listed.
        return (children);
    }

    /**
     * String representation of a format descriptor.
     */
    public final String toString()
    {
        return ("Format name: " + name + ", domain: " + domain);
    }

}
