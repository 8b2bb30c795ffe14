/*
 * Hands out names of the form base_index by tracking registered names and, per base, a list of
 * free indices. register stores the object and updates the base's free list from the name's
 * numeric suffix; generateName proposes the base, an underscore and the first free index;
 * resolveName returns a requested name unchanged when it is unused and otherwise generates one
 * from its base.
 */
package velsato.tools.PictureEdit;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 *
 * This class helps to guarantee that object names are unique if they are related to an
 * unique project global index. It helps to generate or reuse ids in the order of their
 * occurrence in the project.
 *
 */
public final class UniqueNameGenerator {
    
    // maps names to objects
    private Hashtable objects = new Hashtable();

    public UniqueNameGenerator() {
    }

    public final String generateName(String tag) {

        StringBuffer name = new StringBuffer(tag + "");

         String string = name.toString() + "_";
         List l;
         if (((l = (List)freeIndices.get(name.toString())) != null) && (!l.isEmpty())) {
            return string+((Integer)l.get(0)).intValue();
        }      
         return string+"0";
         
    }

    public final String resolveName(String check) {
        String name;
        if (check != null) {
            name = check;
        } else {
            name = "";
        }
        // a trailing _<number> marks an indexed name
        int i;


        // A suffix after the last underscore that does not parse as an integer, or a missing
        // underscore, leaves i at -1, so the whole name is treated as unindexed.
        if ((i = name.lastIndexOf("_")) < (-1)) {
        } else {
            try {
                Integer.valueOf(name.substring(i + 1)).intValue();

            } catch (Exception e) {
                i = -1;
            }
        }
               
        String tag;
       
        
        Object obj;
         if (i < 0) {
            if (objects.get(name) == null) {
                return name;
            } else {
                return generateName(name);
            }
        } else {
             if ((obj = objects.get(name)) != null) {

                // A taken indexed name like "box_3" is replaced by a fresh one from its base
                // "box".
                tag = name.substring(0, i);
                return generateName(tag);
            }
        }
        return name;

    }

    // maps id to a sorted list of available ints:
    private Hashtable freeIndices = new Hashtable();

    public final void register(Object o, final String objname) {
        if ((o == null) || (objname == null)) {
            return;
        }

        objects.put(objname, o);

        int i,inum;
        if ((i = objname.lastIndexOf("_")) < (-1)) {
        } else {
            try {
                Integer.valueOf(objname.substring(i + 1)).intValue();

            } catch (Exception e) {
                i = -1;
            }
        }
         if (i >= 0) {
            final String name = objname.substring(0, i);
            final int num = Integer.valueOf(objname.substring(i + 1)).intValue();

            List l;
            if ((l = (List)freeIndices.get(name)) == null) {
                l = new ArrayList();
                freeIndices.put(name, l);
                // A new base starts with index 0 free before the registered name is applied.
                l.add(new Integer(0));
            }
            // inum is the last list entry, one past the highest index seen so far. Trace:
            // registering "box_0" turns [0] into [1]; "box_3" then adds 2 and 4, giving [1, 2, 4],
            // so generateName("box") gives "box_1"; registering "box_1" removes 1, leaving [2, 4].
            inum=((Integer)l.get(l.size() - 1)).intValue();
            if (num < inum) {
                l.remove(new Integer(num));
            } else if (num == inum) {
                l.remove(new Integer( inum));

                if (!l.contains( (inum + 1))) {

                    l.add(new Integer(inum + 1));
                }

            } else {
                for (int idx = inum + 1; idx < num; ++idx) {
                    if (!l.contains(idx)) {

                        l.add(new Integer(idx));
                    }

                }
                if (!l.contains((num + 1)))  {
                    
                    l.add(new Integer(num + 1));
                }

            }
        }
    }

    public final void clear() {
        // Both maps are replaced together so names and free indices stay in step.
        freeIndices = new Hashtable();
        objects = new Hashtable();      
    }

    public final Object getObject(String name) {
        return objects.get(name);
    }
}
