/*
 * Alias table that records IPAddressType values, each paired with a desc string, for
 * IP4AddressDataType.
 */
package velsato.util.datatype.types;

import velsato.editor.IPAddressType;
import velsato.util.datatype.AbstractAliasTable;

public class IPAddressAliasTable extends AbstractAliasTable {
    public void addAlias(IPAddressType mac, String desc) {
        addAliasInternal(mac,desc);
    }
}
