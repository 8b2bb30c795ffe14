package velsato.util.project;

import java.util.HashMap;
import java.util.Iterator;

/**
 * This class manages the mapping between XML layer tags and
 * {@link AbstractProjectLayer} implementations.
 *
 */
public class ProjectLayerFactory {
    /**
     * Maps each XML layer tag to its layer class. The key order of a HashMap is unspecified.
     */
    private static final HashMap LAYERS = new HashMap();

    static {
        LAYERS.put("java", JavaProjectLayer.class); //$NON-NLS-1$
        LAYERS.put("classes", ClassesProjectLayer.class); //$NON-NLS-1$
        LAYERS.put("archive", ArchiveProjectLayer.class); //$NON-NLS-1$
        LAYERS.put("component", ComponentProjectLayer.class); //$NON-NLS-1$
        LAYERS.put(SimulationProjectLayer.ID, SimulationProjectLayer.class);
        LAYERS.put("netlist", NetlistProjectLayer.class); //$NON-NLS-1$
    }

    /**
     * Get the XML tag identifier for the specified layer.
     *
     * @param layerClass
     *            The {@link AbstractProjectLayer} implementation to get the XML
     *            tag identifier for.
     * @return XML tag identifier for the specified layer.
     */
    public static String getID(Class layerClass) {
        // Linear reverse lookup by exact class identity. A subclass of a registered layer, or an
        // unregistered class, yields null.
        Iterator iterator = LAYERS.keySet().iterator();
        String id;
        while (iterator.hasNext()) {
            id = (String) iterator.next();
            if (layerClass == LAYERS.get(id)) {
                return id;
            }
        }
        return null;
    }

    /**
     * Create a {@link AbstractProjectLayer} for the specified XML tag identifier.
     *
     * @param id
     *            The XML tag identifier of the layer to create.
     * @return An instance of {@link AbstractProjectLayer} or <code>null</code> if id is
     *         not available.
     */
    public static AbstractProjectLayer createProjectLayer(String id) {
        // An unknown or null id gives null. Each layer class needs a public no-argument
        // constructor, and any failure in newInstance also gives null.
        Class cl = (Class) LAYERS.get(id);
        if (cl != null) {
            try {
                return (AbstractProjectLayer) cl.newInstance();
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }
}
