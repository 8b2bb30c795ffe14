package velsato.tools.MelodyEdit;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * NamedAttributes
 * This class is used to store a name together with its attributes.
 * 
 * @see IntHolder
 */
public final class NamedAttributes extends IntHolder {

    /**
     * The name
     */
    public String name;
    
    /**
     *attributes
     */
    public Map attributes;

    /**
     * Encapsulating NamedAttributes
     */
    public NamedAttributes enclosing;

    /**
     * Constructor
     */
    public NamedAttributes() {
        name = "";
        attributes = new HashMap();
        enclosing = null;
    }

    /**
     * Compare two objects of this class for equality
     * @param o The Object to be compared to this one.
     * @return true if they contain the same name and exactly the same
     * 	attributes.
     */
    public final boolean equals(Object o) {
        // Equality uses only name and attributes; enclosing is never compared.
        NamedAttributes a = (NamedAttributes) o;
        if (a.name.equals(name) && a.attributes.equals(attributes))
            return true;
        return false;
    }

    /**
     * Calculate a hash code. This is simply the sum of the hash code of the
     * name and the attributes.
     * @return Hash code of this object
     */
    public final int hashCode() {
        // Uses the same two fields as equals, so equal objects always get equal hash codes.
        return name.hashCode() + attributes.hashCode();
    }
    
    /**
     * to String
     * @return annotation of name of NamedAttributes
     */
    public final String toString() {
        StringBuffer b = new StringBuffer();
        b.append('@');
        b.append(name);
        b.append('(');
        if (!attributes.isEmpty()) {
        	Iterator it = attributes.entrySet().iterator();
			while (it.hasNext()) {
				b.append(it.next() + ",");
			}
            // Removes the comma after the last entry. An empty map gives "@name()", and name a
            // with x=1 gives "@a(x=1)".
            b.deleteCharAt(b.length()-1);
        }
        b.append(')');
        return b.toString();
    }
}
