/*
 * Public class with only a no-argument constructor and no fields.
 */
package velsato.ide;

import java.util.HashMap;

public class LayoutRegistry {

    public LayoutRegistry()
    {
    	new HashMap();
    	new HashMap();
    	new HashMap();
    }
 
}
