/*
 * Keeps one object per source-target pair in a two-level map. Both set and get create the source's
 * inner map first, so get returns null for an unknown pair.
 */
package velsato.ise.framework.comm.hs485;

import java.util.Hashtable;
import java.util.Map;

public class HS485SourceTargetObject {

    private Map table = new Hashtable();

    /**
     * Hashtable rejects null, so a null elem throws NullPointerException.
     */
    public void set(int source, int target, Object elem) {
        this.ensureMap(source);

        ((Map)this.table.get(source)).put(target, elem);
    }

    public Object get(int source, int target) {
        this.ensureMap(source);

        return ((Map)this.table.get(source)).get(target);
    }

    private void ensureMap(int source) {
        Map targetObjects = (Map)this.table.get(source);
        if (null == targetObjects) {
            targetObjects = new Hashtable();
            this.table.put(source, targetObjects);
        }
    }

}
