package velsato.util.plugin.linker;

import velsato.editor.PropertyTree;

/**
 * Extends PropertyTree with a name and an ID for a field group.
 * 
 */

public class ParameterList extends PropertyTree {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    /**
     * the name of the field group
     */
    public String m_name;

    /**
     * the ID of the field group
     */
    public String m_ID;

    /**
     * get the name of the field group
     */
    @Override
    public String getName() {
        // Overrides PropertyTree.getName, so callers get the field group name from the public
        // m_name field.
        return m_name;
    }

    /**
     * get the ID of the field group
     */
    public String getID() {
        return m_ID;
    }
}
