/*
 * Reads one classref element from an unmarshalling context into a ReorderBuffer. It reuses the
 * buffer passed in, or creates a new one when none is given. Child elements are read in document
 * order until the closing tag. Refs on property and connector tags inside instance go to add. An
 * invoke becomes an InvocationSpec that collects its own refs and is stored with addUpdater.
 * Listener and runnable tags become Reference objects stored with addVisitor, and javasource refs
 * go to addName.
 */
package velsato.tools.MelodyEdit;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;
import velsato.util.xml.oldtools.CompatibilityTools;

/**
 * Unmarshaller for the classref XML tag.
 */
public final class ClassRefReader {
    /**
     * Used for the root tag and for every child tag matched below, so children must sit in the
     * same namespace; it is null when the no-argument constructor is used.
     */
    private String namespace;
    private String tagName;
    
    /**
     * Construct a new default parser without a namespace, using the
     * tag name "classref".
     */
    public ClassRefReader() {
        super();
        namespace = null;
        tagName = "classref";
    }

    /**
     * Construct a new compatible parser. The input defines which 
     * namespace and element name to use.
     */
    public ClassRefReader(String namespace, int dummy, String elementName) {
        super();
        this.namespace = namespace;
        tagName = elementName;
    }

    /**
     * Unmarshal the classref information from the stream.
     */
    public final Object unmarshal(Object oldobj, IUnmarshallingContext obj) throws XMLException {
        ReorderBuffer realobj;
        
        //Create the object or check that the input matches
        if ( oldobj == null ) {
            realobj = new ReorderBuffer();
        }
        else if ( ! ( oldobj instanceof ReorderBuffer ) ) {
            // An object of any other type is rejected rather than replaced, so callers never get a
            // fresh buffer back in place of the one they passed.
            throw new XMLException("Invalid object type for unmarshaller");
        }
        else {
            realobj = (ReorderBuffer)oldobj;
        }
        
        //Parse the classref data
        if ( ! obj.isAt(namespace, tagName) ) {
            // Reports the wrong element instead of reading its attributes and children.
            obj.throwStartTagNameError(namespace, tagName);
        }

        obj.attributeText( namespace, "name" );
        // Attributes are read while the context is still on the start tag, before
        // parsePastStartTag moves into the children; every child branch below keeps the same
        // order.
        obj.parsePastStartTag(namespace, tagName);
        
        // Each branch consumes its whole element, so the next pass starts at the following
        // sibling; the loop stops at the classref end tag.
        while ( ! obj.isEnd() ) {
            if ( obj.isAt(namespace, "instance") ) {
                obj.parsePastStartTag(namespace, "instance");
                while ( ! obj.isEnd() ) {
                    if ( obj.isAt(namespace, "property") ) {
                        // Refs from property and connector both go into the same buffer list, in
                        // the order they appear in the document.
                        realobj.add( obj.attributeText(namespace, "ref") );
                        obj.parsePastStartTag( namespace, "property" );
                        obj.parsePastEndTag( namespace, "property" );
                    }
                    else if ( obj.isAt(namespace, "connector") ) {
                        realobj.add( obj.attributeText(namespace, "ref") );
                        obj.parsePastStartTag( namespace, "connector" );
                        obj.parsePastEndTag( namespace, "connector" );
                    }
                    else {
                        //Unknown tag
                        CompatibilityTools.buildString(obj);
                    }
                }
                obj.parsePastEndTag( namespace, "instance" );
            }
            else if ( obj.isAt(namespace, "invoke") ) {
                String name = obj.attributeText( namespace, "name" );
                InvocationSpec tmp = new InvocationSpec( name );
                // The connector attribute is optional here: with the null default, target keeps
                // whatever InvocationSpec set unless the attribute is present.
                String tmp2 = obj.attributeText( namespace, "connector", null );
                if ( tmp2 != null ) {
                    tmp.target = tmp2;
                }
                obj.parsePastStartTag( namespace, "invoke" );
                while ( ! obj.isEnd() ) {
                    if ( obj.isAt(namespace, "property") ) {
                        tmp.addArgument( obj.attributeText(namespace, "ref") );
                        obj.parsePastStartTag( namespace, "property" );
                        obj.parsePastEndTag( namespace, "property" );
                    }
                    else if ( obj.isAt(namespace, "connector") ) {
                        tmp.addArgument( obj.attributeText(namespace, "ref") );
                        obj.parsePastStartTag( namespace, "connector" );
                        obj.parsePastEndTag( namespace, "connector" );
                    }
                    else {
                        //Unknown tag
                        CompatibilityTools.buildString(obj);
                    }
                }
                obj.parsePastEndTag( namespace, "invoke" );
                // The spec is stored only after its end tag, so it already holds all of its
                // arguments.
                realobj.addUpdater(tmp);
            }
            else if ( obj.isAt(namespace, "listener") ) {
                String name = obj.attributeText( namespace, "name" );
                String type = obj.attributeText( namespace, "setter" );
                // The setter attribute becomes the Reference type and the name attribute its name;
                // the connector text becomes the value.
                Reference tmp = new Reference( type, name );
                tmp.value = obj.attributeText( namespace, "connector" );
                obj.parsePastStartTag( namespace, "listener" );
                obj.parsePastEndTag( namespace, "listener" );              
                realobj.addVisitor(tmp);
            }
            else if ( obj.isAt(namespace, "runnable") ) {
                String type = obj.attributeText( namespace, "setter" );
                // A runnable has no name attribute, so the fixed name "runnable" is used instead.
                Reference tmp = new Reference( type, "runnable" );
                tmp.value = obj.attributeText( namespace, "connector" );
                obj.parsePastStartTag( namespace, "runnable" );
                obj.parsePastEndTag( namespace, "runnable" );                
                realobj.addVisitor(tmp);
            }
            else if ( obj.isAt(namespace, "javasource") ) {
                realobj.addName( obj.attributeText( namespace, "ref" ) );
                obj.parsePastStartTag( namespace, "javasource" );
                obj.parsePastEndTag( namespace, "javasource" );              
            }
            else {
                //Unknown tag
                CompatibilityTools.buildString(obj);
            }
        }
       
        // Reached only after the loop has seen the classref end tag; closing it leaves the context
        // at the next sibling for the caller.
        obj.parsePastEndTag(namespace, tagName);
        return realobj;
    }
    
}
