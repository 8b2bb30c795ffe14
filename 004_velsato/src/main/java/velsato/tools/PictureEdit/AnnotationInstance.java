package velsato.tools.PictureEdit;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Representation for an instance of an annotation.
 */
public final class AnnotationInstance implements Serializable 
{
    /** type of the annotation */
    private final JavaType type;
    
    /** field values */
    private Map values;
    
    
    /** Create a new annotation instance.
     * @param t the type of the annotation
     */
    public AnnotationInstance(JavaType t, ResourceContext context, Map mapV, int offset) {
        this.type = t;
        
        // A null map is replaced by an empty one, so toString never has to check for null.
        values = (mapV == null) ? new HashMap(0) : mapV;
    }

    public final String toString() 
    {
        StringBuffer buf = new StringBuffer();
        buf.append('@');
        buf.append(type.getName());
        buf.append('(');
        // Each map entry is followed by a comma, and the last comma is then removed. Values {a=1,
        // b=2} give "@T(a=1,b=2)" in map iteration order; no values give "@T()".
        if (!values.isEmpty()) {
            Iterator i = values.entrySet().iterator();
            while(i.hasNext()) 
                buf.append(i.next() + ",");
            buf.deleteCharAt(buf.length() - 1);
        }
        buf.append(')');
        return buf.toString();
    }
}
