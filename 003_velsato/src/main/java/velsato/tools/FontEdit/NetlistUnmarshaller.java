/*
 * Reads a netlist element, tagged "chart" by default, from an unmarshalling context into a
 * Netlist. Two optional sections are read in a fixed order. In instancelist, instance, input,
 * output and generic children become ComponentEntry objects, with position and transformation
 * taken from their properties. In netlist, net elements become GroupList wires of Items joining
 * consecutive endpoints of each segment. Vertices with no component found at their point become
 * hidden entries with generated ids, and other elements at these levels are handed to
 * CompatibilityTools.buildString.
 */
package velsato.tools.FontEdit;

import java.util.Hashtable;

import velsato.util.file.File;
import velsato.util.properties.IProperties;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;
import velsato.util.xml.oldtools.CompatibilityTools;

public final class NetlistUnmarshaller
{
    /**
     * Namespace passed to every tag and attribute lookup; the default constructor leaves it null.
     */
    private String namespace;
    
    private String tagName;
    
    /**
     * Library resolution after parsing runs only when this and libraries are both non-null, and
     * both constructors set them to null.
     */
    private File libraryFile;
    
    private Hashtable libraries;
    
    public NetlistUnmarshaller() {
        this.libraryFile = null;
        this.libraries = null;
        this.namespace = null;
        this.tagName = "chart";
    }
    
    public NetlistUnmarshaller(final String namespace, final int mode, final String tagName) {
        this.libraryFile = null;
        this.libraries = null;
        this.namespace = namespace;
        this.tagName = tagName;
    }
    
    /**
     * Fills the given Netlist, or a new one when null, and fails through the context unless it is
     * positioned at the configured start tag. The title comes from the "name" attribute, or
     * "undefined" if that is absent.
     */
    public final Netlist unmarshal(Netlist it, final IUnmarshallingContext unmarshallingContext) throws XMLException {
        if (it == null) {
            it = new Netlist();
        }
        if (!unmarshallingContext.isAt(this.namespace, this.tagName)) {
            unmarshallingContext.throwStartTagNameError(this.namespace, this.tagName);
        }
        it.title = unmarshallingContext.attributeText(this.namespace, "name", "undefined");
        unmarshallingContext.attributeText(this.namespace, "domain", "netlist");
        unmarshallingContext.parsePastStartTag(this.namespace, this.tagName);
        if (unmarshallingContext.isAt(this.namespace, "instancelist")) {
            unmarshallingContext.parsePastStartTag(this.namespace, "instancelist");
            // Each child gets a fresh property map, so properties never carry over from one entry
            // to the next.
            while (!unmarshallingContext.isEnd()) {
                final PropertyMap propertyMap = new PropertyMap();
                ComponentEntry componentEntry = null;
                // An instance takes its component path with backslashes turned into forward
                // slashes, so "lib\opamp" becomes "lib/opamp", and takes its id and name as
                // category and displayName. Its children may repeat: properties are merged, a
                // backup element is read into descriptor by BackupUnmarshaller, and anything else
                // goes to CompatibilityTools.buildString.
                if (unmarshallingContext.isAt(this.namespace, "instance")) {
                    final ComponentEntry componentEntry2;
                    (componentEntry2 = new ComponentEntry()).setPath(unmarshallingContext.attributeText(this.namespace, "component").replace('\\', '/'));
                    componentEntry2.category = unmarshallingContext.attributeText(this.namespace, "id");
                    componentEntry2.displayName = unmarshallingContext.attributeText(this.namespace, "name");
                    unmarshallingContext.parsePastStartTag(this.namespace, "instance");
                    while (!unmarshallingContext.isEnd()) {
                        if (unmarshallingContext.isAt(this.namespace, "properties")) {
                            propertyMap.putAll(this.readProperties(unmarshallingContext));
                        }
                        else if (unmarshallingContext.isAt(this.namespace, "backup")) {
                            unmarshallingContext.parsePastStartTag(this.namespace, "backup");
                            componentEntry2.descriptor = (ItemRegistry) new BackupUnmarshaller().unmarshal(null, unmarshallingContext);
                            unmarshallingContext.parsePastEndTag(this.namespace, "backup");
                        }
                        else {
                            CompatibilityTools.buildString(unmarshallingContext);
                        }
                    }
                    unmarshallingContext.parsePastEndTag(this.namespace, "instance");
                    it.addComponent(componentEntry2);
                    componentEntry = componentEntry2;
                }
                else if (unmarshallingContext.isAt(this.namespace, "input")) {
                    // Input entries are marked only by isModified, output entries by isSelected
                    // and generic entries by isDefault; each carries id and name but no component
                    // path.
                    final ComponentEntry componentEntry3;
                    (componentEntry3 = new ComponentEntry()).isModified = true;
                    componentEntry3.category = unmarshallingContext.attributeText(this.namespace, "id");
                    componentEntry3.displayName = unmarshallingContext.attributeText(this.namespace, "name");
                    unmarshallingContext.parsePastStartTag(this.namespace, "input");
                    // Only properties are read here, and the end tag is expected right after them.
                    propertyMap.putAll(this.readProperties(unmarshallingContext));
                    unmarshallingContext.parsePastEndTag(this.namespace, "input");
                    it.addComponent(componentEntry3);
                    componentEntry = componentEntry3;
                }
                else if (unmarshallingContext.isAt(this.namespace, "output")) {
                    final ComponentEntry componentEntry4;
                    (componentEntry4 = new ComponentEntry()).isSelected = true;
                    componentEntry4.category = unmarshallingContext.attributeText(this.namespace, "id");
                    componentEntry4.displayName = unmarshallingContext.attributeText(this.namespace, "name");
                    unmarshallingContext.parsePastStartTag(this.namespace, "output");
                    propertyMap.putAll(this.readProperties(unmarshallingContext));
                    unmarshallingContext.parsePastEndTag(this.namespace, "output");
                    it.addComponent(componentEntry4);
                    componentEntry = componentEntry4;
                }
                else if (unmarshallingContext.isAt(this.namespace, "generic")) {
                    final ComponentEntry componentEntry5;
                    (componentEntry5 = new ComponentEntry()).isDefault = true;
                    componentEntry5.category = unmarshallingContext.attributeText(this.namespace, "id");
                    componentEntry5.displayName = unmarshallingContext.attributeText(this.namespace, "name");
                    unmarshallingContext.parsePastStartTag(this.namespace, "generic");
                    while (!unmarshallingContext.isEnd()) {
                        if (unmarshallingContext.isAt(this.namespace, "properties")) {
                            propertyMap.putAll(this.readProperties(unmarshallingContext));
                        }
                        else if (unmarshallingContext.isAt(this.namespace, "backup")) {
                            unmarshallingContext.parsePastStartTag(this.namespace, "backup");
                            componentEntry5.descriptor = (ItemRegistry) new BackupUnmarshaller().unmarshal(null, unmarshallingContext);
                            unmarshallingContext.parsePastEndTag(this.namespace, "backup");
                        }
                        else {
                            CompatibilityTools.buildString(unmarshallingContext);
                        }
                    }
                    unmarshallingContext.parsePastEndTag(this.namespace, "generic");
                    it.addComponent(componentEntry5);
                    componentEntry = componentEntry5;
                }
                else {
                    CompatibilityTools.buildString(unmarshallingContext);
                }
                // Position is set only when both x and y are present, each read as an int
                // defaulting to 0. Used keys are removed, and the transformation string is applied
                // to the entry's attributes.
                if (componentEntry != null) {
                    if (propertyMap.containsKey("x") && propertyMap.containsKey("y")) {
                        componentEntry.position = new Point2(propertyMap.getInt("x", 0), propertyMap.getInt("y", 0));
                        propertyMap.remove("x");
                        propertyMap.remove("y");
                    }
                    if (propertyMap.containsKey("transformation")) {
                        componentEntry.attributes.applyTransformation(propertyMap.get("transformation", ""));
                        propertyMap.remove("transformation");
                    }
                    propertyMap.isEmpty();
                }
            }
            unmarshallingContext.parsePastEndTag(this.namespace, "instancelist");
        }
        // counter for generated vertex ids
        int n = 0;
        // The netlist section is read only when the context is at it, after any instancelist.
        if (unmarshallingContext.isAt(this.namespace, "netlist")) {
            unmarshallingContext.parsePastStartTag(this.namespace, "netlist");
            while (!unmarshallingContext.isEnd()) {
                if (unmarshallingContext.isAt(this.namespace, "net")) {
                    final GroupList list = new GroupList();
                    String name;
                    list.name = name = unmarshallingContext.attributeText(this.namespace, "id");
                    unmarshallingContext.attributeText(this.namespace, "name", name);
                    unmarshallingContext.parsePastStartTag(this.namespace, "net");
                    while (!unmarshallingContext.isEnd()) {
                        if (unmarshallingContext.isAt(this.namespace, "segment")) {
                            // array holds the previous endpoint and array2 the current one, each
                            // as {id, connector}; every node or vertex shifts them, and each shift
                            // after the first adds an Item joining the two, so k endpoints give
                            // k-1 Items. For node A/c1, vertex (10,20) and node B/c2, with no
                            // component at (10,20) and this being the first generated vertex, the
                            // Items are A,c1 to V_0,"" and V_0,"" to B,c2.
                            String[] array = null;
                            String[] array2 = null;
                            unmarshallingContext.parsePastStartTag(this.namespace, "segment");
                            while (!unmarshallingContext.isEnd()) {
                                if (unmarshallingContext.isAt(this.namespace, "node")) {
                                    array = array2;
                                    (array2 = new String[2])[0] = unmarshallingContext.attributeText(this.namespace, "idref");
                                    array2[1] = unmarshallingContext.attributeText(this.namespace, "connector");
                                    unmarshallingContext.parsePastEndTag(this.namespace, "node");
                                }
                                else if (unmarshallingContext.isAt(this.namespace, "vertex")) {
                                    array = array2;
                                    array2 = new String[2];
                                    final Point2 point2 = new Point2(unmarshallingContext.attributeFloat(this.namespace, "x"), unmarshallingContext.attributeFloat(this.namespace, "y"));
                                    ComponentEntry category;
                                    // A component that findComponent returns for the point is
                                    // reused. Otherwise a hidden entry at that point is added with
                                    // id "V_" plus the counter, which keeps rising across all nets
                                    // in this call. A vertex endpoint has an empty connector.
                                    if ((category = it.findComponent(point2)) == null) {
                                        (category = new ComponentEntry()).isHidden = true;
                                        category.position = point2;
                                        category.category = "V_" + n++;
                                        it.addComponent(category);
                                    }
                                    array2[0] = category.category;
                                    array2[1] = "";
                                    unmarshallingContext.parsePastEndTag(this.namespace, "vertex");
                                }
                                else {
                                    CompatibilityTools.buildString(unmarshallingContext);
                                    // continue skips the pairing step, so an unknown child does
                                    // not shift the endpoints.
                                    continue;
                                }
                                if (array != null && array2 != null) {
                                    list.addItem(new Item(array[0], array[1], array2[0], array2[1]));
                                }
                            }
                            unmarshallingContext.parsePastEndTag(this.namespace, "segment");
                        }
                        else {
                            CompatibilityTools.buildString(unmarshallingContext);
                        }
                    }
                    unmarshallingContext.parsePastEndTag(this.namespace, "net");
                    // The wire is added even when its segments produced no Items.
                    it.addWire(list);
                }
                else {
                    CompatibilityTools.buildString(unmarshallingContext);
                }
            }
            unmarshallingContext.parsePastEndTag(this.namespace, "netlist");
        }
        // Resolution against libraries runs only after the whole element has been consumed.
        unmarshallingContext.parsePastEndTag(this.namespace, this.tagName);
        if (this.libraries != null && this.libraryFile != null) {
            LibraryLoader.resolveComponents(it, this.libraries, this.libraryFile);
        }
        return it;
    }
    
    /**
     * Consumes a run of consecutive properties elements, merging each PreferencesUnmarshaller
     * result into one new map; if the context is not at a properties element, the map comes back
     * empty.
     */
    private IProperties readProperties(final IUnmarshallingContext unmarshallingContext) throws XMLException {
        final PropertyMap map = new PropertyMap();
        while (!unmarshallingContext.isEnd() && unmarshallingContext.isAt(this.namespace, "properties")) {
            map.putAll((IProperties) new PreferencesUnmarshaller().unmarshal(null, unmarshallingContext));
        }
        return map;
    }
}
