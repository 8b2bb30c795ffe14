/*
 * Records, for each class file reachable from a ClassesPool, its direct superclass and interfaces,
 * then answers which classes a given class inherits from. execute must run first: build fills
 * inheritances in breadth-first rounds, and getAncestors walks that map through collectAncestors,
 * caching each answer. Nothing in this class clears the cache, so answers computed before a later
 * execute are kept.
 */
package velsato.ide;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class InheritancesTree {

    private static final Log	      log				= LogFactory
		.getLog("velsato.tools.linker.smart.operation.tobeinuse.InheritancesTree");

    private ClassesPool			      root				= null;

    /**
     * Filled by execute: each ArchiveEntry maps to a LinkedList of its superclass, if any,
     * followed by its interfaces.
     */
    public HashMap		inheritances		= new HashMap();

    public InheritancesTree( ClassesPool root ) {
        new HashMap();
        // A null pool fails at once rather than later, when execute reads it.
        if (root == null) {
            throw new NullPointerException();
        }
        this.root = root;
    }

    private void dump() {
        Object obj;
        System.out.println("InheritancesTree - dump():");
        Set s = inheritances.keySet();
        for (Iterator iter = s.iterator(); iter.hasNext();) {
            obj = iter.next();
            LinkedList l = (LinkedList) inheritances.get(obj);
            String msg = "  " + ((JavaClassFile) obj).getClassName() + "   <=   ";

            for (Iterator iterInhs1 = l.iterator(); iterInhs1.hasNext();) {
                JavaClassFile ob = (JavaClassFile) iterInhs1.next();
                msg += ob.getClassName() + "; ";
            }

            System.out.println(msg);
        }
    }

    private void build() throws IOException, NotAClassFileException {
        Iterator iterator;
        JavaClassFile superClass;
        JavaClassFile interface0;
        LinkedList l;
        // The first round is the pool's own class files; each later round holds only the parents
        // first met in the round before.
        LinkedList roundEntries = new LinkedList(root.getClassFiles(false));

        LinkedList newRoundEntries = new LinkedList();

        do {
            for (iterator = roundEntries.iterator(); iterator.hasNext();) {
                JavaClassFile entry = (JavaClassFile) iterator.next();
                l = new LinkedList();

                superClass = entry.superClass;

                if (superClass != null) {

                    l.add(superClass);
                    // These three checks keep a class from being queued twice or revisited. For a
                    // pool {C} where C extends B and B extends A, the rounds are [C], [B], [A],
                    // and then an empty round ends the loop.
                    if (!roundEntries.contains(superClass) && !newRoundEntries.contains(superClass)
                        && !inheritances.containsKey(superClass)) {
                        // queue ancestors that are neither queued nor already processed
                        newRoundEntries.add(superClass);
                    }
                }
                for (Iterator iter2 = entry.interfaces.iterator(); iter2.hasNext();) {
                    interface0 = (JavaClassFile) iter2.next();
                    l.add(interface0);
                    if (!roundEntries.contains(interface0) && !newRoundEntries.contains(interface0)
                        && !inheritances.containsKey(interface0)) {
                        newRoundEntries.add(interface0);
                    }
                }

                // A class with no superclass and no interfaces still gets an entry, an empty list.
                inheritances.put(entry, l);
            }

            roundEntries = newRoundEntries;
            newRoundEntries = new LinkedList();
        } while (!roundEntries.isEmpty());
    }

    public final void execute() throws IOException, NotAClassFileException {
        log.debug("InheritancesTree - execute():");
        build();
        // dump prints to System.out, so this output appears only with debug logging enabled.
        if (log.isDebugEnabled()) {
            dump();
        }
    }

    private HashMap		cache	= new HashMap();

    /**
     * e must be a key of inheritances, because collectAncestors reads its parent list from that
     * map. The cached list itself is returned, so changing it changes later answers.
     */
    public final LinkedList getAncestors( JavaClassFile e ) {
        LinkedList ancestors = (LinkedList) cache.get(e);
        if (ancestors == null) {
            ancestors = collectAncestors(e, inheritances);
            cache.put(e, ancestors);
            return ancestors;
        }
        return ancestors;
    }

    /**
     * Returns e itself first, then its ancestors in breadth-first order, each once. For C extends
     * B implements I, with B extends A, the result is [C, B, I, A]. A parent list is appended even
     * when its class was already collected, so shared ancestors are walked again but not added
     * again.
     */
    private static LinkedList collectAncestors( JavaClassFile e, HashMap map ) {
        LinkedList collectedAncestors = new LinkedList();
        JavaClassFile currAncestor;
        LinkedList todo = new LinkedList();
        todo.add(e);
        while (true) {
            if (todo.isEmpty()) {
                break;
            }
            currAncestor = ((JavaClassFile) todo.getFirst());

            todo.addAll((LinkedList) map.get(currAncestor));

            if (!collectedAncestors.contains(currAncestor)) { //brauche nur 1 mal dabei sein
                collectedAncestors.add(((JavaClassFile) todo.removeFirst()));
            } else {
                todo.removeFirst();
            }
        }
        return collectedAncestors;
    }

}
