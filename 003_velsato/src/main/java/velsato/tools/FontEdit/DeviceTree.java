package velsato.tools.FontEdit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A tree node built from a description. Children are created recursively for entries matching the
 * describable's children.
 */
public final class DeviceTree implements NamedContainer {

    /**
     * The description of the device tree
     */
    public String path;

    /**
      * The entries of the device tree
      */
    private String[] entries;

    /**
     * The child nodes built from the matching entries
     */
    private NamedContainer[] children;

    /**
     * Create a device tree from the specified description, matching
     * its entries against the children of <i>desc</i>
     * @param top The enclosing container
     * @param p The description of the device tree
     * @param desc The describable whose children are matched
     * @exception DeviceTreeException If parsing or matching fails
     */
    public DeviceTree(NamedContainer top, String p, Describable desc) throws DeviceTreeException {
        DeviceTree entry; // temporary inner element
        XmlContentParser parser;

        // initialize the context
        path = p;
        parser = new XmlContentParser();
        try {
            // parse the tree description and
            // fill the first children part of the tree
            parser.parse(path);
            // Part 0 of the parsed description holds the child entry descriptions.
            entries = parser.getParts(0);

            // based on the information in the device tree
            // description, create the device tree hierarchy
            // beginning with the devices
            List vec = new ArrayList();

            // get the describable children and search for the
            // matching device entries
            List descs = desc.getChildren();
            // With no describable children, the entries are kept but no subtree is built.
            if ((descs == null)||(descs.isEmpty())) return;

            // Each entry is matched by its parsed type against child names. The first matching
            // child wins, and entries with no match are skipped.
            outerloop: for (int i=0; i<entries.length; i++) {
                XmlContentParser parser2 = new XmlContentParser();
                try {
                    parser2.parse(entries[i]);
                    String type = parser2.type;
                    for (Iterator it = descs.iterator(); it.hasNext(); ) {
                        Describable d = (Describable)it.next();
                        if (type.equals(d.getName())) {
                            // Recurses with the entry's own description and the matched child, so
                            // depth follows the describable hierarchy.
                            entry = new DeviceTree(this, entries[i],d);
                            vec.add(entry);
                            continue outerloop;
                        }
                    }
                } catch (Exception ex) {
                    // The outer catch wraps this again, so the original cause can be nested twice.
                    throw new DeviceTreeException(ex);
                }
            }
            NamedContainer[] nodes = new NamedContainer[vec.size()];
            vec.toArray(nodes);
            children = nodes;
        }
        catch (Exception e) {
            throw new DeviceTreeException(e);
        }
    }
}
