/*
 * Alias table that stores any Number by its long value, so 2.9 is stored as 2.
 */
package velsato.util.datatype.types;

import velsato.util.datatype.AbstractAliasTable;

public class LongAliasTable extends AbstractAliasTable {
    public void addAlias(Number value, String desc) {
        addAliasInternal(value.longValue(),desc);
    }
}
