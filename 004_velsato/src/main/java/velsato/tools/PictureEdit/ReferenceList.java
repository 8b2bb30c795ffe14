/*
 * Holds a list of entries and a single value, where String entries stand for names to be swapped
 * for objects from a ComponentTable. resolveReferences replaces each matching name with the
 * NamedItem of that name, or, failing that, with the NamedEntry of that name. Positions are kept,
 * and names with no match stay Strings.
 */
package velsato.tools.PictureEdit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ReferenceList {

    public Object value;

    private ArrayList items;

    public ReferenceList(String s) {
        items = new ArrayList();
    }

    public final void add(Object obj) {
        items.add(obj);
    }

    // replaces names in the list and in the value by the matching entries of the table
    public final void resolveReferences(ComponentTable componenttable) {
        // The label lets an item match skip the entry search and go straight to the next position.
        outer:
        for(int i = 0; i < items.size(); i++) {
            Object obj;
            if((obj = items.get(i)) instanceof String) {
                String s = (String)obj;
                if(componenttable.hasItems()) {
                    Iterator iterator = componenttable.items.iterator();
                    while(iterator.hasNext()) {
                        NamedItem nameditem = (NamedItem)iterator.next();
                        if(s.equals(nameditem.name)) {
                            // Removing and then inserting at i keeps the list size and order, so
                            // the loop index stays valid.
                            items.remove(i);
                            items.add(i, nameditem);
                            continue outer;
                        }
                    }
                }
                if(componenttable.hasByName()) {
                    Iterator iterator = componenttable.listEntries().iterator();
                    while(iterator.hasNext()) {
                        NamedEntry namedentry = (NamedEntry)iterator.next();
                        // The first entry with that name in table order wins; later duplicates are
                        // never reached.
                        if(s.equals(namedentry.name)) {
                            items.remove(i);
                            items.add(i, namedentry);
                            break;
                        }
                    }
                }
            }
        }

        // The value is resolved in the same order, items before entries; the returns are safe
        // exits because this is the last step of the method.
        if(value != null && (value) instanceof String) {
            String s1 = (String)value;
            if(componenttable.hasItems()) {
                for(NamedItem nameditem1 : (List<NamedItem>)componenttable.items) {
                    if(s1.equals(nameditem1.name)) {
                        value = nameditem1;
                        return;
                    }
                }
            }
            if(componenttable.hasByName()) {
                for(NamedEntry namedentry1 : (List<NamedEntry>)componenttable.listEntries()) {
                    if(s1.equals(namedentry1.name)) {
                        value = namedentry1;
                        return;
                    }
                }
            }
        }
    }
}
