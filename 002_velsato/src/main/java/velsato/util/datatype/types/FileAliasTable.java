/*
 * Alias table that records File values, each paired with a desc string.
 */
package velsato.util.datatype.types;

import java.io.File;

import velsato.util.datatype.AbstractAliasTable;

public class FileAliasTable extends AbstractAliasTable {
    public void addAlias(File f, String desc) {
        addAliasInternal(f,desc);
    }
}
