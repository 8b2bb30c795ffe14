package velsato.editor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import velsato.util.datatype.AbstractPrimitiveValue;
import velsato.util.datatype.types.FileDataType;
import velsato.util.datatype.values.ArrayValue;
import velsato.util.file.FileUtils;
import velsato.util.library.Library;
import velsato.util.library.LibraryException;
import velsato.util.library.entity.AbstractEntity;
import velsato.util.library.entity.IEntityMapper;
import velsato.util.project.Project;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;
import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;
import velsato.ide.ConfigSettings;
import velsato.ide.LayoutComponent;
import velsato.ide.NavigatorEntry;

/**
 * Maps an ApplicationLayout to and from XML. The root is an application element with name and
 * library attributes. It holds an optional ruler element and one content element per page, and
 * each page nests property, event, g and component elements.
 */
public final class ApplicationXmlMapper implements IEntityMapper {
    /** bundle containing strings used in file */
    public static ResourceBundle bundle = ResourceBundleFactory.getResourceBundle("velsato.util.domain.layout.application");
    private String applicationTag = "application";
    /** singleton field */
    private static IEntityMapper instance = null;
    
    /**
     * getInstance
     */
    public static IEntityMapper getInstance() {
        // Created on the first call and returned on every later call.
        if(instance == null) {
        	instance = new ApplicationXmlMapper();
        }
        return instance;
    }//end of getInstance
    
    /**
     * Public, so callers may also create their own instances alongside the shared one from
     * getInstance.
     */
    public ApplicationXmlMapper() {
    }
    
    /**
     * Marshals an Application to an XML document.
     */
    public final void marshal(final int ind, final Object o, final IMarshallingContext ctx) throws XMLException {
        // Only an ApplicationLayout is accepted, and null is rejected too. The check comes before
        // anything is written to the context.
        if(!(o instanceof ApplicationLayout)) {
            throw new XMLException("Invalid object type for marshaller");
        }
        final ApplicationLayout layout = (ApplicationLayout) o;
        ctx.startTagAttributes(ind, applicationTag);
        ctx.attribute(ind, "name", layout.getName());
        // unmarshal resolves this id through the project's library list first, then as a file
        // path.
        ctx.attribute(ind, "library", layout.library.getId());
        ctx.closeStartContent();
        List list;
        //
        // ruler lines, if any
        //
        list = layout.getRulerLines();
        // The ruler element is written only when there is at least one ruler line. With an empty
        // or null list it is left out, which unmarshal accepts.
        if(list != null && !list.isEmpty()) {
            writeRuler(ind, layout, ctx);
        }//end if
        for(final LayoutItem item : (List<LayoutItem>) layout.getChildNodes()) {
            ctx.startTagAttributes(ind, "content");
            ctx.attribute(ind, "name", item.getName());
            ctx.attribute(ind, "id", item.getTitle());
            // unmarshal turns this type name back into an index with getTypeIndex.
            ctx.attribute(ind, "type", LayoutItem.getTypeName(item.getType()));
            ctx.closeStartContent();
            // The project is passed so that file-valued properties are written relative to the
            // project file.
            writeProperties(ind, item, ctx, layout.project);
            writeEvents(ind, item, ctx);
            for(final Object entity : item.getChildNodes()) {
                writeComponent(ind, entity, ctx, layout.project);
            }//end for
            ctx.endTag(ind, "content");
        }//end for
        ctx.endTag(ind, applicationTag);
    }//end of marshal
    
    /**
     * Each RulerLine holds its orientation and position. For example, orientation 2 and position
     * 40 give a horizontal line at position 40. Any orientation other than 2
     * is written as vertical, so readRuler reads it back as 1.
     */
    private final static void writeRuler(final int ind, final Object o, final IMarshallingContext ctx) throws XMLException {
        if(o instanceof ApplicationLayout) {
            final ApplicationLayout layout = (ApplicationLayout) o;
            final List list = layout.getRulerLines();
            ctx.startTagAttributes(ind, "ruler");
            ctx.closeStartContent();
            for(final RulerLine p : (List<RulerLine>) list) {
                ctx.startTagAttributes(ind, "line");
                ctx.attribute(ind, "position", String.valueOf(p.position));
                // orientation 2 is horizontal, anything else vertical
                ctx.attribute(ind, "orientation", p.orientation == 2 ? "horizontal" : "vertical");
                ctx.closeStartEmpty();
            }//end for
            ctx.endTag(ind, "ruler");
        }//end if
    }//end of writeRuler
    
    /**
     * The id attribute carries typeName, which is what findPropertyById matches on when reading. A
     * scalar property becomes one empty element whose value attribute is left out when the value
     * is null. A one-dimensional property gets one value child per array element.
     */
    private final static void writeProperties(final int ind, final Object o, final IMarshallingContext ctx, final Project p) throws XMLException {
        if(o instanceof AttributedNode) {
            final AttributedNode node = (AttributedNode) o;
            final HashMap map = node.getAttributes();
            final Set<ParameterDescriptor> keys = map.keySet();
            if(map != null) {
                for(final ParameterDescriptor key : keys) {
                    ctx.startTagAttributes(ind, "property");
                    ctx.attribute(ind, "id", key.typeName);
                    AbstractPrimitiveValue value = (AbstractPrimitiveValue) map.get(key);
                    if(key.getDimension() == 0) {
                        if(value != null) {
                            final Object valObj = value.getValue();
                            // When a project is known, File values are stored relative to the
                            // project file, so the document does not depend on where the project
                            // sits. readProperty turns them back into absolute paths.
                            String str = (p != null && valObj instanceof File) ? FileUtils.getRelativeFile(p.getFile(), (File) valObj) : value.toString();
                            ctx.attribute(ind, "value", str);
                        }//end if
                        ctx.closeStartEmpty();
                    } else if(key.getDimension() == 1) {
                        ctx.closeStartContent();
                        final ArrayValue av = (ArrayValue) value;
                        final int l = av.getLength();
                        Object valObj;
                        String str;
                        for(int i = 0; i < l; i++) {
                            ctx.startTagAttributes(ind, "value");
                            ctx.closeStartContent();
                            valObj = av.getValue(i);
                            // Each element is converted through the array value's
                            // toString(Object). A null result leaves the value element empty.
                            str = (p != null && valObj instanceof File) ? FileUtils.getRelativeFile(p.getFile(), (File) valObj) : value.toString(valObj);
                            if(str != null) {
                                ctx.writeCData(str);
                            }//end if
                            ctx.endTag(ind, "value");
                        }//end for
                        ctx.endTag(ind, "property");
                    }//end if
                }//end for
            }//end if
        }//end if
    }//end of writeProperties
    
    /**
     * Each child is a PortKey. The name attribute is the port's name and the type attribute is the
     * key's name, the same pair readEvent uses to find the port again. The label is written as
     * CDATA only when it is non-empty.
     */
    private final static void writeEvents(final int ind, final Object o, final IMarshallingContext ctx) throws XMLException {
        if(o instanceof AttributedNode) {
            final AttributedNode node = (AttributedNode) o;
            final List list = node.getChildren();
            PortKey key;
            NavigatorEntry event;
            String str;
            if(list != null && !list.isEmpty()) {
                for(final Object object : list) {
                    key = (PortKey) object;
                    event = key.port;
                    ctx.startTagAttributes(ind, "event");
                    ctx.attribute(ind, "name", event.name);
                    ctx.attribute(ind, "type", key.name);
                    str = key.label;
                    if(str != null && str.length() > 0) {
                        ctx.closeStartContent();
                        ctx.writeCData(str);
                        ctx.endTag(ind, "event");
                    } else {
                    		ctx.closeStartEmpty();
                    }//end if
                }//end for
            }//end if
        }//end if
    }//end of writeEvents
    
    /**
     * Writes a node and its subtree recursively. LayoutItem is tested before NodeGroup, so a
     * LayoutItem is tagged content even if it is also a group. Objects that are not ConfigSettings nodes
     * produce no output.
     */
    private void writeComponent(final int ind, final Object o, final IMarshallingContext ctx, final Project p) throws XMLException {
        NodeGroup group;
        if(o instanceof ConfigSettings) {
            final ConfigSettings node = (ConfigSettings) o;
            if(node instanceof LayoutItem) {
                ctx.startTagAttributes(ind, "content");
            } else if(node instanceof NodeGroup) {
                ctx.startTagAttributes(ind, "g");
            } else {
                ctx.startTagAttributes(ind, "component");
            }//end if
            ctx.attribute(ind, "id", node.getTitle());
            ctx.attribute(ind, "name", node.getName());
            // The label goes out as ref, which readComponent hands to findFrame to pick the
            // component type.
            ctx.attribute(ind, "ref", node.getLabel());
            ctx.closeStartContent();
            // Properties come before events, and both come before children.
            writeProperties(ind, o, ctx, p);
            writeEvents(ind, o, ctx);
            if(node instanceof NodeGroup) {
                group = (NodeGroup) node;
                for(final ConfigSettings child : (List<ConfigSettings>) group.getChildNodes()) {
                    writeComponent(ind, child, ctx, p);
                }//end for
                if(!(node instanceof LayoutItem)) {
                    ctx.endTag(ind, "g");
                } else {
                    ctx.endTag(ind, "content");
                }//end if
            } else {
                ctx.endTag(ind, "component");
            }//end if
        }//end if
    }//end of writeComponent
    
    /**
     * Fills an application layout using an XML document.
     */
    public final Object unmarshal(final String ns, final Object o, final IUnmarshallingContext uctx) throws XMLException {
        // Fills the layout that is passed in and returns that same object. It must be a non-null
        // ApplicationLayout.
        if(o == null) {
            throw new XMLException("Object cannot be null");
        }//end if
        if(!(o instanceof ApplicationLayout)) {
            throw new XMLException("Invalid object type for unmarshaller");
        }//end if
        //
        // fill layout
        //
        final ApplicationLayout layout = (ApplicationLayout) o;
        String str;
        // application
        if(!uctx.isAt(ns, applicationTag)) {
            uctx.throwStartTagNameError(ns, applicationTag);
        }//end if
        // Every attribute is read here, while the context is still on the start tag, before
        // parsePastStartTag moves beyond it.
        layout.setName(uctx.attributeText(ns, "name", "<unnamed>"));
        str = uctx.attributeText(ns, "library", null);
        if(str == null) {
            throw new XMLException("No library specified", new DeviceException("No library specified"));
        }//end if
        // The library is looked up in the project by id first. If it is not there, the attribute
        // is loaded as a file path. A load or path error ends up as the "No library found"
        // exception below.
        Library library = layout.project.getLibrary(str);
        if(library == null) {
            library = new Library();
            try {
                library.load(new File(str).getCanonicalPath());
            } catch(final LibraryException le) {
                le.printStackTrace();
                library = null;
            } catch(final IOException ie) {
            		ie.printStackTrace();
            		library = null;
            }//end try catch
        }//end if
        if(library == null) {
            throw new XMLException("No library found for ID " + str, new DeviceException("No library found for ID " + str));
        }//end if
        // setLibrary throws DeviceException for a library that is not a GUI library. That becomes
        // an XMLException wrapping a LayoutTypeException.
        try {
        		layout.setLibrary(library);
        } catch(final DeviceException e) {
            // must be a gui library
            throw new XMLException("Library is not a gui library " + library, new LayoutTypeException("Library is not a gui library " + library));
        }//end try catch
        uctx.parsePastStartTag(ns, applicationTag);
        String display, name;
        LayoutItem item;
        // Rulers and pages may appear in any order. Any other child element is skipped as a whole.
        while(!uctx.isEnd()) {
            // ruler
            if(uctx.isAt(ns, "ruler")) {
                readRuler(ns, layout, uctx);
                uctx.parsePastEndTag(ns, "ruler");
            } else {
                // content
                if(uctx.isAt(ns, "content")) {
                    // type defaults to "page" and the id may be absent.
                    display = uctx.attributeText(ns, "type", "page");
                    name = uctx.attributeText(ns, "name", "<unnamed>");
                    str = uctx.attributeText(ns, "id", null);
                    try {
                    		item = new LayoutItem(LayoutItem.getTypeIndex(display), name, str);
                    } catch(final DeviceException e) {
                        throw new XMLException(e.getMessage(), e);
                    }//end try catch
                    try {
                    		layout.addPage(item, -1);
                    } catch(final VelsaToException jce) {
                        throw new XMLException(jce);
                    }//end try catch
                    uctx.parsePastStartTag(ns, "content");
                    //
                    // fill page with components and items
                    //
                    readComponent(ns, layout, item, uctx, null, false, layout.project);
                    uctx.parsePastEndTag(ns, "content");
                } else {
                    uctx.parsePastElement(ns, uctx.getElementName());
                }//end if
            }//end if
        }//end while
        uctx.parsePastEndTag(ns, applicationTag);
        return o;
    }//end of unmarshal
    
    /**
     * Reads events, properties, groups, components and rulers into the given node.
     * If copy is set, new entities get no id and a "copy of" name.
     * New entities are also added to list if one is passed.
     */
    private void readComponent(final String namespace, final ApplicationLayout layout, final Object o, final IUnmarshallingContext uctx, final List list, final boolean copy,
        final Project p) throws XMLException {
        if(o instanceof ConfigSettings) {
            final ConfigSettings parent = (ConfigSettings) o;
            ConfigSettings child;
            String name, ref, id;
            while(!uctx.isEnd()) {
                //
                // read in event definitions
                //
            		if(uctx.isAt(namespace, "event")) {
                    readEvent(namespace, parent, uctx);
                } else if(uctx.isAt(namespace, "property")) {
                    readProperty(namespace, parent, uctx, p);
                } else if(uctx.isAt(namespace, "g")) {
                    //
                    // read in reference to the layout frame / group
                    //
                    ref = uctx.attributeText(namespace, "ref", null);
                    id = uctx.attributeText(namespace, "id", null);
                    name = uctx.attributeText(namespace, "name", null);
                    uctx.parsePastStartTag(namespace, "g");
                    if(ref != null && id != null) {
                        final LayoutComponent frame = layout.findFrame(ref);
                        if(frame != null) {
                            // create layout item with specified name
                            child = layout.createEntity(frame, (NodeGroup) parent, copy ? null : id, copy ? bundle.getString("copy.of") + " " + name : name);
                            // clear the attributes of the new entity
                            child.getAttributes().clear();
                            // Only direct children go into the list. The recursive call passes
                            // null, so nested entities are never added.
                            if(list != null) {
                                list.add(child);
                            }//end if
                            // The child becomes the parent of anything nested inside it. A parent
                            // that contains g or component elements must therefore be a NodeGroup,
                            // because of the cast above.
                            readComponent(namespace, layout, child, uctx, null, copy, p);
                        }//end if
                    }//end if
                    //
                    // read in close tag for the group
                    //
                    uctx.parsePastEndTag(namespace, "g");
                } else if(uctx.isAt(namespace, "component")) {
                    //
                    // component
                    //
                    // read in reference to layout item
                    //
                    ref = uctx.attributeText(namespace, "ref", null);
                    id = uctx.attributeText(namespace, "id", null);
                    name = uctx.attributeText(namespace, "name", null);
                    uctx.parsePastStartTag(namespace, "component");
                    if(ref != null && id != null) {
                        final LayoutComponent frame = layout.findFrame(ref);
                        if(frame != null) {
                            // create layout item with specified name
                            child = layout.createEntity(frame, (NodeGroup) parent, copy ? null : id, copy ? bundle.getString("copy.of") + " " + name : name);
                            // clear the attributes of the new entity
                            child.getAttributes().clear();
                            if(list != null) {
                                list.add(child);
                            }//end if
                            readComponent(namespace, layout, child, uctx, null, copy, p);
                        }//end if
                    }//end if
                    //
                    // read in close tag for the component
                    //
                    uctx.parsePastEndTag(namespace, "component");
                } else if(uctx.isAt(namespace, "ruler")) {
                    readRuler(namespace, layout, uctx);
                    uctx.parsePastEndTag(namespace, "ruler");
                } else {
                    uctx.parsePastElement(namespace, uctx.getElementName());
                }//end if
            }//end while
        }//end if
    }//end of readComponent
    
    /**
     * read ruler
     */
    private final static void readRuler(final String namespace, final Object obj, final IUnmarshallingContext uctx) throws XMLException {
        // A line is added only when both attributes are present. A position that is not a number
        // is silently dropped. "vertical" gives 1 and any other orientation gives 2. For example,
        // position 40 with orientation horizontal becomes RulerLine(2, 40), matching the orientation == 2
        // test in writeRuler.
        if(obj instanceof ApplicationLayout) {
            final ApplicationLayout layout = (ApplicationLayout) obj;
            uctx.parsePastStartTag(namespace, "ruler");
            String position, orientation;
            while(!uctx.isEnd()) {
                if(uctx.isAt(namespace, "line")) {
                    position = uctx.attributeText(namespace, "position", null);
                    orientation = uctx.attributeText(namespace, "orientation", null);
                    if((position != null) && (orientation != null)) {
                        try {
                            // 1 = vertical, 2 = horizontal
                            layout.addRulerLine(new RulerLine(("vertical".equals(orientation)) ? 1 : 2, Integer.parseInt(position)));
                        } catch(final Exception e) {
                        		// no operation
                        }//end try catch
                    }//end if
                    uctx.parsePastEndTag(namespace, "line");
                } else {
                    uctx.parsePastElement(namespace, uctx.getElementName());
                }//end if
            }//end while
        }//end if
    }//end of readRuler
    
    /**
     * The property is looked up first by id (typeName) and then by a qualified name of the form
     * classifier.displayName. If neither matches, the element is passed over.
     */
    private void readProperty(final String uri, final Object o, final IUnmarshallingContext ctx, final Project project) throws XMLException {
        LayoutComponent component;
        if(o instanceof ConfigSettings) {
            final ConfigSettings node = (ConfigSettings) o;
            component = node.getNet();
            if(component == null) {
                throw new XMLException("No representation for " + node);
            }//end if
            String name = ctx.attributeText(uri, "name", null);
            String id = ctx.attributeText(uri, "id", null);
            String value = ctx.attributeText(uri, "value", null);
            ParameterDescriptor key = null;
            // use 'id' attribute to find the property
            if(id != null) {
            		key = findPropertyById(id, component);
            }//end if
            // otherwise use class name and property name to find the property
            if(key == null && name != null) {
                key = findPropertyByQualifiedName(name, component);
            }//end if
            ctx.parsePastStartTag(uri, "property");
            if(key != null) {
                if(key.getDimension() == 0) {
                    if(project != null && value != null) {
                        if(key.dataType instanceof FileDataType) {
                        		// file: if relative, add project base path
                            File f = new File(value);
                            if(!f.isAbsolute()) {
                                // Relative paths are resolved against project.getPath() and
                                // canonicalized. For example, "img/a.png" with project path /p
                                // becomes /p/img/a.png. Absolute paths are kept as they are.
                                value = FileUtils.getCanonicalPath(new File(project.getPath(), value));
                            }//end if
                        }//end if
                    }//end if
                    node.setAttribute(key, value);
                } else if(key.getDimension() == 1) {
                    // Array elements are collected in document order, with each text trimmed.
                    final List valueList = new ArrayList();
                    while(!ctx.isEnd()) {
                        if(ctx.isAt(uri, "value")) {
                            ctx.parsePastStartTag(uri, "value");
                            value = ctx.accumulateText().trim();
                            if(project != null) {
                                if(key.dataType instanceof FileDataType) {
                                		// file: if relative, add project base path
                                    File f = new File(value);
                                    if(!f.isAbsolute()) {
                                        value = FileUtils.getCanonicalPath(new File(project.getPath(), value));
                                    }//end if
                                }//end if
                            }//end if
                            valueList.add(value);
                            ctx.parsePastEndTag(uri, "value");
                        } else {
                            ctx.parsePastElement(uri, ctx.getElementName());
                        }//end if
                    }//end while
                    // All elements of an array property are set in a single call, once its value
                    // children have been read.
                    node.setAttributeValues(key, (String[]) valueList.toArray(new String[valueList.size()]));
                }//end if
            }//end if
            ctx.parsePastEndTag(uri, "property");
        }//end if
    }//end of readProperty
    
    /**
     * Finds the port whose name matches and whose getKeys contains the type. The first match in
     * nodes wins. If no port matches, the element is passed over without creating a link.
     */
    private final static void readEvent(final String namespace, final Object o, final IUnmarshallingContext ctx) throws XMLException {
        LayoutComponent component;
        if(o instanceof ConfigSettings) {
            final ConfigSettings node = (ConfigSettings) o;
            component = node.getNet();
            if(component == null) {
                throw new XMLException("No representation for " + node);
            }//end if
            final String name = ctx.attributeText(namespace, "name", null);
            final String type = ctx.attributeText(namespace, "type", null);
            if((name == null) || (type == null)) {
                ctx.parsePastElement(namespace, "event");
                return;
            }//end if
            final List groupEntries = component.nodes;
            NavigatorEntry event = null;
            if(groupEntries != null) {
                for(final Object s : groupEntries) {
                    NavigatorEntry e = (NavigatorEntry) s;
                    if(name.equals(e.name)) {
                        Collection children = e.getKeys();
                        if((children != null) && (children.contains(type))) {
                            event = e;
                            break;
                        }//end if
                    }//end if
                }//end for
            }//end if
            ctx.parsePastStartTag(namespace, "event");
            if(event != null) {
                PortKey key = new PortKey(event, type);
                node.link(event, key);
                // The label is set after link on the same key object, so the linked key carries
                // the text.
                key.label = ctx.accumulateText().trim();
            }//end if
            ctx.parsePastEndTag(namespace, "event");
        }//end if
    }//end of readEvent
    
    private final static ParameterDescriptor findPropertyByQualifiedName(final String name, final LayoutComponent component) {
        ParameterDescriptor key;
        // Splits at the last dot. For example, "a.b.Color" gives classifier "a.b" and displayName
        // "Color". A name with no dot, or whose only dot is first, matches nothing.
        final int i = name.lastIndexOf(".");
        if(i > 0) {
            final String classifier = name.substring(0, i);
            final String displayName = name.substring(i + 1);
            for(final Iterator j = component.properties.iterator(); j.hasNext(); ) {
                key = (ParameterDescriptor) j.next();
                if(key.displayName.equals(displayName) && key.owner.name.equals(classifier)) {
                    return key;
                }//end if
            }//end for
        }//end if
        return null;
    }//end of findPropertyByQualifiedName
    
    private final static ParameterDescriptor findPropertyById(final String displayName, final LayoutComponent component) {
        ParameterDescriptor key;
        for(final Iterator j = component.properties.iterator(); j.hasNext(); ) {
            key = (ParameterDescriptor) j.next();
            // Matches on typeName, which is the value writeProperties writes as the id attribute.
            // The first match wins.
            if(key.typeName.equals(displayName)) {
                return key;
            }//end if
        }//end for
        return null;
    }//end of findPropertyById
    
    /**
     * not implemented
     */
    public final AbstractEntity createEntity() {
    	   // Always returns null.
    	   return null;
    }//end of createEntity
}//end of class
