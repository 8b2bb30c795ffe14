package velsato.ise.framework.comm.hs485;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Diese Klasse dient dazu, effektiv von bestimmten Source-Target-Kombinationen
 * nach Objekten zu fragen.
 */

public class HS485SourceTargetList {
    /**
     * Dichotomie nach Source-Adresse.
     * Zugriff: Unter Eingabe des Source-Index erhaelt man eine weitere Dichotomie
     */
    private Map table = new Hashtable();

    /**
     * Liest die Liste mit der Source-Target-Kombination.
     *
     * @param source
     * Source-Index
     * @param target
     * Target-Index
     */

    public List getList(int source, int target) {
        // Reading creates the empty inner map and list on first access. The returned list is the
        // stored one, so adding to it stores elements.
        this.ensureList(source, target);

        return (List)((Map)this.table.get(source)).get(target);
    }

    /**
     * Liest die Liste mit allen Elementen *an* dem Target.
     *
     * @param target
     * Target
     */
    public List getList(int target) {
        List result = new ArrayList();

        // Scans every source and collects into a new list, so changing the result does not touch
        // the table. The order follows Hashtable iteration.
        for (Map targetLists : (Collection<Map>) this.table.values()) {
            List temp = (List)targetLists.get(target);
            if ((temp != null) && !temp.isEmpty()) {
                result.addAll(temp);
            }
        }

        return result;
    }

    /* Fuegt dem Table <code>elem</code> bzgl. dem
    Source-Index <code>source</code> und dem Target-Index <code>target</code> hinzu.
    */
    public void put(int source, int target, Object elem) {
        // Appends without checking, so duplicates are kept.
        this.getList(source, target).add(elem);
    }

    /**
     * Garantiert, dass bezgl. dem Source-Index <code>source</code>
     * und dem Target-Index <code>target</code> im Table eine
     * Liste steht
     *
     * @param source
     * Source-Index
     * @param target
     * Target-Index
     */
    private void ensureList(int source, int target) {
        /* Gibt es bereits das Dict fuer die jeweiligen Target-Indizes? */
        Map targetLists = (Map)this.table.get(source);
        if (null == targetLists) {
            targetLists = new Hashtable();
            this.table.put(source, targetLists);
        }

        /* Gibt es bereits eine Liste fuer den mitgegebenen Target-Index? */
        List list = (List)targetLists.get(target);
        if (null == list) {
            list = new ArrayList();
            targetLists.put(target, list);
        }
    }
}
