package velsato.ide;

import java.util.HashMap;

/**
 * Creates components registered under a type key.
 */
public final class ComponentFactory {
    /**
     * This maps type keys to classes. Each class needs an accessible no-argument constructor.
     */
    private static final HashMap registry;
    static {
        registry = new HashMap();
        registry.put("JCBI", PackageEncoder.class);
        registry.put("JCBI0003", EntryPacker.class);
    }

    /**
     * Creates the ParameterResolver identified by the given type.
     * 
     * @param type
     *            The type key used to identify the component.
     * @return The requested component or null if it cannot be created.
     */
    public static ParameterResolver create(String type) {
        // A null or unregistered type gives null.
        if (type != null) {
            // try to get the component class matching with the given type
            Class componentClass = (Class) registry.get(type);

            // instantiate the component
            if (componentClass != null) {
                try {
                    // Instantiation or access failures give null. The cast requires every
                    // registered class to implement ParameterResolver.
                    return (ParameterResolver) componentClass.newInstance();
                } catch (InstantiationException ie) {
                    // ignore it. In this case the null return value will indicate the error
                } catch (IllegalAccessException iae) {
                    // ignore it. In this case the null return value will indicate the error
                }
            }
        }

        // creation failed.
        return null;
    }
}
