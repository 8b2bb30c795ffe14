/*
 * Pairs a public name with a LayoutUnmarshaller component; toString returns the name unchanged, so
 * a node shows as its name, or as null when no name has been set.
 */
package velsato.tools.PictureEdit;

import java.util.ArrayList;

/**
 * Node holding a named component.
 */
public final class ComponentNode  {


    public String name;
    public LayoutUnmarshaller component;

    public ComponentNode() {
        super();

        new ArrayList();
        new ArrayList();
    }

    public final void validate(String newName){
        if (newName != null) {
            newName.length();
        }
        
    }

    public final String toString() {

        return name;
    }

    public final void checkKind(final String newName) {
        
        if ("group".equals(newName)) {

        } else if ("frame".equals(newName)) {

        }
    }
}
