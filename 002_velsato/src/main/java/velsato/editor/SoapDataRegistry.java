/*
 * Keeps prototype SoapData objects keyed by data name concatenated with type name; createData
 * looks the key up and returns the prototype's createNewData result, or null when nothing is
 * registered under it.
 */
package velsato.editor;

import java.util.Hashtable;
import java.util.Map;

public final class SoapDataRegistry {
    
    private Map registry;
    
    
    public SoapDataRegistry() {
        registry = new Hashtable();
    }
    
    public final void register( SoapData soapData ) {
        
        String key;
        
        key = soapData.getSoapDataName() + soapData.getTypeName();
        
        // The first registration for a key wins, and later duplicates are ignored.
        if (!registry.containsKey(key)) {
            registry.put(key, soapData);
        }
    }
    
    public final SoapData createData( String type ) {
        
        SoapData sd;
        
        sd = (SoapData) registry.get(type);
        
        if (sd != null) {
            return sd.createNewData();
        }
        
        return null;
    }    
}
