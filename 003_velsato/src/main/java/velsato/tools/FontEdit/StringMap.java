/*
 * Stores string pairs in a HashMap; putting an existing key replaces its value.
 */
package velsato.tools.FontEdit;

import java.util.HashMap;

public final class StringMap {
    private HashMap map = new HashMap();
    
    public final void put(String key, String value) {
        map.put(key, value);
    }    
}
