/*
 * Builds a lookup table of placeholder tokens for one kind, each mapped to a TemplateValue built
 * from a numeric code. The constructor picks the token set with a switch that falls through, so
 * related kinds share entries. Keys are stored and looked up in lower case, which makes matching
 * case-insensitive.
 */
package velsato.ide;

import java.util.Hashtable;

/**
 * A raw Hashtable whose keys are lower-cased Strings; entries put through the inherited put with
 * mixed-case keys would not be found by fetchEntry.
 */
public final class PlaceholderTable extends Hashtable {

    /**
     * Fall-through builds cumulative sets: kind 2 gets its six entries plus those of kinds 1/8 and
     * 7, nine in all.
     */
    public PlaceholderTable(int kind) {
        switch (kind) {
            case 2:
                storeEntry("<PackageName>", new TemplateValue(17));
                storeEntry("<ClassName>", new TemplateValue(1));
                storeEntry("<ClassFileName>", new TemplateValue(6));
                storeEntry("<ClassPath>", new TemplateValue(2));
                storeEntry("<JavaSourceFileName>", new TemplateValue(3));
                storeEntry("<JavaSourceFilePath>", new TemplateValue(4));
				//no break
            case 1:
            // Kinds 1 and 8 end with three entries, two here and JobPath from case 7.
            case 8:
                storeEntry("<JobName>", new TemplateValue(16));
                storeEntry("<Extension>", new TemplateValue(41));
				//no break
            case 7:
                // Kind 7 alone gets only this entry.
                storeEntry("<JobPath>", new TemplateValue(5));
                break;

            case 5:
                // Kind 5 adds Value to the four entries of kind 3, five in all.
                storeEntry("<Value>", new TemplateValue(10));
				//no break
            case 3:
                storeEntry("<String>", new TemplateValue(42));
                storeEntry("<Length>", new TemplateValue(43));
                storeEntry("<LF>", new TemplateValue(44));
                storeEntry("<TAB>", new TemplateValue(45));
                break;

            case 4:
                storeEntry("<class>", new TemplateValue(7));
                storeEntry("<method>", new TemplateValue(8));
                storeEntry("<id>", new TemplateValue(9));
                storeEntry("<date>", new TemplateValue(40));
                storeEntry("<code>", new TemplateValue(11));
                break;

            case 6:
                storeEntry("<dec>", new TemplateValue(12));
                storeEntry("<hex>", new TemplateValue(13));
                storeEntry("<2hex>", new TemplateValue(14));
                storeEntry("<4hex>", new TemplateValue(15));
                // These repeat kind 3's tokens with the same codes, since kind 6 does not fall
                // through into case 3.
                storeEntry("<LF>", new TemplateValue(44));
                storeEntry("<TAB>", new TemplateValue(45));
                storeEntry("<String>", new TemplateValue(42));
                break;

            default:
                // Any other kind leaves the table empty.
                break;
        }
    }

    /**
     * Returns the value previously stored under the lower-cased key, or null; a null key fails in
     * toLowerCase, and Hashtable rejects a null value.
     */
    public final Object storeEntry(String aKey, Object aValue) {
        return super.put(aKey.toLowerCase(), aValue);
    }

    /**
     * Lower-casing the lookup key lets "<ClassName>" and "<classname>" find the same entry.
     */
    public final Object fetchEntry(String aKey) {
        return super.get(aKey.toLowerCase());
    }
}
