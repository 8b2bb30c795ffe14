package velsato.tools.PictureEdit;

import java.util.Hashtable;

/**
 * Two way dictionary for mapping between object references and their
 * names.
 */
public abstract class ObjectNameMap {
    public Hashtable forward = new Hashtable();
    public Hashtable reverse = new Hashtable();

    public final String nameOf(Object obj) {
        return (String)forward.get(obj);
    }

    public final Object objectNamed(String name) {
        return reverse.get(name);
    }

    public final void register(Object obj, String name) {
        forward.put(obj, name);
        reverse.put(name, obj);
    }
}
