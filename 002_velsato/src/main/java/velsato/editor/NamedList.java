package velsato.editor;

import java.util.List;

/**
 * this class ist used to hold lists including a name
 */ 
public final class NamedList {
    /** the name of the list */
    public String name;
    /** the list itself */
    public List items;

    /** construct an object for holding the list including the name
     *
     * @param name the name of the list
     * @param items the list itself
     */
     public NamedList(String name, List items) {
         // Both fields are public and stored as given; the list is not copied.
         this.name = name;
         this.items = items;
     }
}
