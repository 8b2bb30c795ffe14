package velsato.tools.FontEdit;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** Access to the internationalized dialog resources.
 *<p>
 * This class provides the {@link #bundle} to pull strings from
 * and a helper method to fetch strings in a readable way.
 */
public final class DialogResources {

    private static ResourceBundle bundle = null;
    static {
        try {
            bundle = ResourceBundle.getBundle( "velsato/util/xawt/res/velsato_dialog_resources");       
        }
        catch(MissingResourceException ex) {
            System.err.println("Cannot find Resource Bundle ('velsato/util/xawt/res/velsato_dialog_resources')");
        }
    }

    /** Read specified resource if available.
     * @param key The resource/localization key 
     * @param defaultVal The default value of the resource
     * @return The requested String or the default value
     */
    public static String getStringOrDefault( String key, String defaultVal ) {
        // Without a bundle every lookup yields the default.
        if( bundle==null ) {
            return defaultVal;
        }        
        try {
            return bundle.getString(key);            
        }
        catch(MissingResourceException ex) {
            return defaultVal;
        }       
    }
}
