package velsato.ide;

import java.util.List;

public final class NamedList {

    /**
     * Holds only the name from the constructor; public and reassignable.
     */
    public String name;
    
    /**
     * Constructor of class NamedList.
     * 
     * @param name Container name
     * @param implMap Not used
     */
    public NamedList(String name, List implMap) {
        // Remember name
        this.name = name;
    }
}
