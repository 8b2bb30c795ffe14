package velsato.tools.MelodyEdit;

/**
 * This is a general purpose text table.
 */
public final class StringTable extends AliasTable {

    /**
     * Put a String into the table.
     * This method bypasses the data type.
     *
     * @param key The key of the entry.
     * @param v The value, a String.
     */
    public final void putString(String key, String v) {
        // Stores the string under the key directly, with no conversion through the table's data
        // type.
        put(key, v);
    }
}
