/*
 * Models a named annotation with an attribute map and an optional parent, and compares, hashes and
 * prints it by name and attributes only.
 */
package velsato.tools.PictureEdit;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class Annotation extends IntHolder {
  public String name = "";
  public Map attributes = new HashMap();
  public Annotation parent = null;

/**
 * Equality ignores parent. hashCode adds the same two hashes, so annotations that are equal also
 * hash alike.
 */
public final boolean equals(Object o) {
    Annotation other = (Annotation) o;
    
    if (other.name.equals(name) && other.attributes.equals(attributes)) {
        return true;
    }
    
    return false;
}

public final int hashCode() {
    return name.hashCode() + attributes.hashCode();
}

/**
 * Build usual representation of this annotation. "@" symbol followed by name
 * and key-value pairs enclosed in round brackets.
 */
public final String toString() {
    StringBuffer sb = new StringBuffer();
    
    sb.append('@');
    sb.append(name);
    sb.append('(');
    
    if(!attributes.isEmpty()){
        Iterator it = attributes.entrySet().iterator();
        while(it.hasNext()){
            sb.append(it.next() + ","); 
        }
        // Drops the comma after the last entry, so name x with {a=1, b=2} prints as @x(a=1,b=2) in
        // the map's iteration order. An empty map gives @x().
        sb.deleteCharAt(sb.length() - 1);
    }

    sb.append(')');
    
    return sb.toString();
}

}
