/*
 * Gathers objects, names, linkers and processors, then resolves them against an ItemRegistry in
 * one pass. resolve first swaps each String in the object list for the registry object it names.
 * It then runs every linker and, after them, every processor on the registry, each in the order
 * they were added. Objects that are not strings, and strings with no match, stay as they are.
 */
package velsato.tools.FontEdit;

import java.util.ArrayList;
import java.util.Iterator;

public final class ReferenceResolver
{
    private ArrayList objects;
    
    private ArrayList linkers;
    
    private ArrayList processors;
    
    /**
     * Names kept in insertion order without duplicates; addName checks for an existing entry with
     * a linear search.
     */
    public ArrayList names;
    
    public ReferenceResolver() {
        this.objects = new ArrayList();
        this.linkers = new ArrayList();
        this.processors = new ArrayList();
        this.names = new ArrayList();
    }
    
    public final void addObject(final Object o) {
        this.objects.add(o);
    }
    
    public final void addName(final String s) {
        if (!this.names.contains(s)) {
            this.names.add(s);
        }
    }
    
    public final void addLinker(final Linker linker) {
        this.linkers.add(linker);
    }
    
    public final void addProcessor(final Processor processor) {
        this.processors.add(processor);
    }
    
    // replaces name references by the matching item, or failing that the matching entry
    public final void resolve(final ItemRegistry networkModel) {
    objectLoop:
        for (int i = 0; i < this.objects.size(); ++i) {
            final Object value;
            if ((value = this.objects.get(i)) instanceof String) {
                final String s = (String)value;
            itemSearch:
                {
                    // Items are searched before entries, so a name that matches both resolves to
                    // the item. Every item must be a BlockModule for the cast to succeed.
                    if (networkModel.hasItems()) {
                        final Iterator iterator = networkModel.items.iterator();
                        BlockModule module;
                        do {
                            if (!iterator.hasNext()) {
                                break itemSearch;
                            }
                            module = (BlockModule)iterator.next();
                        } while (!s.equals(module.name));
                        // The match replaces the string at the same index, which keeps the list's
                        // order; continue skips the entry search.
                        this.objects.remove(i);
                        this.objects.add(i, module);
                        continue;
                    }
                }
                if (networkModel.hasEntries()) {
                    final Iterator iterator2 = networkModel.getEntries().iterator();
                    NamedEntry namedEntry;
                    do {
                        if (!iterator2.hasNext()) {
                            // No entry matches, so the string stays in place and the next object
                            // is tried.
                            continue objectLoop;
                        }
                        namedEntry = (NamedEntry)iterator2.next();
                    } while (!s.equals(namedEntry.name));
                    this.objects.remove(i);
                    this.objects.add(i, namedEntry);
                }
            }
        }
        // All linkers run before any processor.
        for (int j = 0; j < this.linkers.size(); ++j) {
            final Linker linker;
            (linker = (Linker)this.linkers.get(j)).link(networkModel);
        }
        for (int k = 0; k < this.processors.size(); ++k) {
            final Processor processor;
            (processor = (Processor)this.processors.get(k)).process(networkModel);
        }
    }
    
}
