package velsato.tools.FontEdit;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds an annotation type and its parameter map; the declaration and flags are not stored.
 */
public final class AnnotationInstance implements Serializable {
    /**
     * Der Annotationstyp einer Instanz.
     */
    private final Identifier type;

    /**
     * Die Map mit den Parametern der Annotation.
     */
    private Map values;

    /**
     * Erzeugt eine neue Instanz einer Annotation.
     * 
     * @param t
     *            der Annotationstyp.
     * @param d
     *            die Deklaration, an der diese Annotation vorkommt.
     * @param v
     *            die Parameter der Annotation (darf <code>null</code> sein).
     * @param flags
     */
    public AnnotationInstance(Identifier t, Declaration d, Map v, int flags) {
        type = t;
        if (v == null) {
            // A null map becomes an empty one, so toString needs no null check.
            values = new HashMap(0);
        } else {
            // The given map is kept, not copied, so later changes to it show up here.
            values = v;
        }
    }

    /**
     * @return Eine String-Repräsentation dieser Instanz.
     */
    public final String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append('@');
        sb.append(type.getName());
        sb.append('(');
        if (!values.isEmpty()) {
            for (final Iterator i = values.entrySet().iterator(); i.hasNext();) {
                sb.append(i.next() + ",");
            }
            // Removes the trailing comma, e.g. two entries give @T(e1,e2); no parameters give
            // @T().
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append(')');
        return sb.toString();
    }
}
