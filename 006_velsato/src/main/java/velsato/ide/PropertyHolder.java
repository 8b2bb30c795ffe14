/*
 * Holds a name, a type, a source and a map of string properties; setProperty overwrites any value
 * already stored under the same name.
 */
package velsato.ide;

import java.util.Collection;
import java.util.HashMap;

public final class PropertyHolder {

    public String name;
    public NamedValues type;
    public Signature source;
    public HashMap properties;

    {
        properties = new HashMap();
    }

    public final void setProperty(String name, String value) {
        properties.put(name, value);
    }

    /**
     * Returns the map's live key set, so later setProperty calls show up in it.
     */
    public final Collection propertyNames() {
        if (properties != null) {
            return properties.keySet();
        } else {
            return null;
        }
    }

    public final String getProperty(String name) {
        return (String) properties.get(name);
    }
}
