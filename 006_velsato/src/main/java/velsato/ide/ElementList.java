package velsato.ide;

import java.util.ArrayList;

/**
 * Modelliert eine Liste von Elementen.
 *
 */
public final class ElementList extends ArrayList
{
    /**
     * Serialisierungsschlüssel.
     */
    private static final long serialVersionUID = -957306301937224625L;
    
}
