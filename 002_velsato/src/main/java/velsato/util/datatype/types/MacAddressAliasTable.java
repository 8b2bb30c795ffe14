/*
 * Alias table that records MacAddress values, each paired with a desc string.
 */
package velsato.util.datatype.types;

import velsato.editor.MacAddress;
import velsato.util.datatype.AbstractAliasTable;

public class MacAddressAliasTable extends AbstractAliasTable {
    public void addAlias(MacAddress mac, String desc) {
        addAliasInternal(mac,desc);
    }
}
