package velsato.tools.PictureEdit;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import velsato.util.properties.IProperties;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.UnmarshallingContextFactory;
import velsato.util.xml.XMLException;

/**
 * Implementation of the Properties Data Object Model.
 * <p/>
 * This class is a simple implementation which delegates all the functionality
 * to another <code>IProperties</code> instance.
 */

public final class EditionProperties implements IProperties {
    /**
     * Classloader used for retrieving the edition.registry file.
     */
    public static ClassLoader classLoader;

    /**
     * Name of the edition.
     */
    public String editionName;

    /**
     * The instance of properties responsible for doing all the work.
     */
    public IProperties delegate;

    /**
     * Collection of defaults.
     */
    private static IProperties defaults;

    /**
     * Loads the defaults from the edition.registry resource.
     */
    private void loadRegistry() {
        // defaults is set before parsing, so a missing resource or a parse error still leaves an
        // empty PropertyNode, and later constructors do not try to load again.
        defaults = new PropertyNode();

        // classLoader is static; if nobody set it before the first load, the system class loader
        // is used and kept for later loads.
        if (classLoader == null) {
            classLoader = ClassLoader.getSystemClassLoader();
        }

        // getResourceAsStream returns null when the resource is absent; then defaults stays the
        // empty node and editionName is left unchanged.
        InputStream registryStream =
                classLoader.getResourceAsStream("edition.registry");

        if (registryStream != null) {
            try {
                EditionUnmarshaller um = new EditionUnmarshaller();
                IUnmarshallingContext ctx =
                        UnmarshallingContextFactory.create(
                                "jibx", registryStream);
                // The registry document must wrap its content in a velsato root element; the
                // unmarshaller sees only what lies inside it.
                ctx.parsePastStartTag(null, "velsato");
                EditionProperties registryData =
                        (EditionProperties) um.unmarshal(null, ctx);
                ctx.parsePastEndTag(null, "velsato");
                // Only the instance whose constructor triggered the load gets editionName from the
                // registry. Instances created later skip loading and keep null.
                this.editionName =
                        registryData.editionName;
                defaults =
                        registryData.delegate;
            } catch (XMLException e) {
                // XML errors are only printed. Because the assignment to defaults comes after
                // unmarshalling, a failure leaves the empty node in place.
                e.printStackTrace();
            }

            try {
                // Reached after both a successful and a failed parse; a failure while closing is
                // ignored.
                registryStream.close();
            } catch (IOException ioe) {
            }
        }
    }

    /**
     * The constructor. It loads the defaults unless previously done and
     * uses the named part of them as the delegate.
     */
    public EditionProperties(final String editionName) {
        // defaults is static, so only the first constructor call reads the registry; every later
        // instance shares the same tree.
        if (defaults == null) {
            loadRegistry();
        }

        // The Java literal holds a backslash and a slash, and either one splits the edition name
        // into path steps, so "pro/lite" addresses child lite under pro.
        this.delegate = defaults.getProperties(editionName, "\\/");
    }

    /**
     * The constructor. It loads the defaults unless previously done and
     * uses them as the delegate.
     */
    public EditionProperties() {
        if (defaults == null) {
            loadRegistry();
        }

        // The delegate is the shared root itself, so writes through any instance built this way
        // change the defaults seen by all others. The cast requires the parsed delegate to be a
        // PropertyNode.
        this.delegate = (PropertyNode) defaults;
    }

    /**
     * Obtain a child object.
     *
     * @param key name of the child.
     * @return the child object.
     */
    public IProperties getProperties(final String key) {
        // This and the accessors below forward unchanged to delegate; results and null handling
        // are those of the delegate.
        return delegate.getProperties(key);
    }

    /**
     * Obtain a property.
     *
     * @param key          name of the property to search for.
     * @param defaultValue default value to return in case the
     *                     searched-for property is not found.
     * @return the property value, potentially the default.
     */
    public String get(final String key, final String defaultValue) {
        return delegate.get(key, defaultValue);
    }

    /**
     * Obtain a property.
     *
     * @param key          name of the property to search for.
     * @param defaultValue default value to return in case the
     *                     searched-for property is not found.
     * @return the property value, potentially the default.
     */
    public boolean getBoolean(final String key, final boolean defaultValue) {
        return delegate.getBoolean(key, defaultValue);
    }

    /**
     * Obtain a property.
     *
     * @param key          name of the property to search for.
     * @param defaultValue default value to return in case the
     *                     searched-for property is not found.
     * @return the property value, potentially the default.
     */
    public int getInt(final String key, final int defaultValue) {
        return delegate.getInt(key, defaultValue);
    }

    /**
     * Obtain a list of properties.
     *
     * @param key          name of the list to search for.
     * @param defaultValue default value to return in case the
     *                     searched-for list is not found.
     * @return the list value, potentially the default.
     */
    public List getList(final String key, final List defaultValue) {
        return delegate.getList(key, defaultValue);
    }

    /**
     * Attempt to put a given string into the property list.
     *
     * @param key   the key that identifies the property.
     * @param value the value to store in the property.
     */
    public void put(final String key, final String value) {
        delegate.put(key, value);
    }

    /**
     * Put a boolean into the property list.
     *
     * @param key   the key that identifies the property.
     * @param value the value to store in the property.
     */
    public void putBoolean(final String key, final boolean value) {
        delegate.putBoolean(key, value);
    }

    /**
     * Put an int into the property list.
     *
     * @param key   the key that identifies the property.
     * @param value the value to store in the property.
     */
    public void putInt(final String key, final int value) {
        delegate.putInt(key, value);
    }

    /**
     * Put a list into the property list.
     *
     * @param key   the key that identifies the property.
     * @param value the list to store in the property.
     */
    public void putList(final String key, final List value) {
        delegate.putList(key, value);
    }

    // Specific management methods

    /**
     * Obtain compound properties containing
     * children obtained from the path.
     *
     * @param path       the path to get the children of.
     * @param delimiters path delimiters.
     * @return properties object as the root of the child paths.
     */
    public IProperties getProperties(final String path,
                                     final String delimiters) {
        return delegate.getProperties(path, delimiters);
    }

    /**
     * Remove this node from the tree.
     */
    public void remove() {
        delegate.remove();
    }

    /**
     * Obtain the names of the children of this node.
     *
     * @return an array containing children names.
     */
    public String[] getChildrenNames() {
        return delegate.getChildrenNames();
    }

    /**
     * Remove a property or a node.
     *
     * @param key the name of the object to remove.
     */
    public void remove(final String key) {
        delegate.remove(key);
    }

    /**
     * Clear this root of property children.
     */
    public void clear() {
        delegate.clear();
    }

    /**
     * Test if a key is contained in this property collection.
     *
     * @param key the string to test.
     * @return the result of the inclusion test.
     */
    public boolean containsKey(final String key) {
        return delegate.containsKey(key);
    }

    /**
     * Test if a value is contained in this property collection.
     *
     * @param value the string to test.
     * @return the result of the inclusion test.
     */
    public boolean containsValue(final Object value) {
        return delegate.containsValue(value);
    }

    /**
     * Obtain the list of the values of this property collection.
     *
     * @return list of values.
     */
    public Collection listValues() {
        return delegate.listValues();
    }

    /**
     * Obtain the list of the keys of this property collection.
     *
     * @return list of keys.
     */
    public Collection listKeys() {
        return delegate.listKeys();
    }

    // Global operations

    /**
     * Insert all properties from the given map.
     *
     * @param other the other set of properties to be put inside.
     */
    public void putAll(final IProperties other) {
        delegate.putAll(other);
    }

    /**
     * Not supported.
     *
     * @return always null.
     */
    public HashMap toHashMap() {
        return null;
    }

}
