/*
 * Alias table restricted to ColorData values; each alias pair goes to the inherited internal
 * store.
 */
package velsato.util.datatype.types;

import velsato.util.datatype.AbstractAliasTable;

/**
 * Color alias table.
 */
public class ColorAliasTable extends AbstractAliasTable {

	public void addAlias(ColorData value, String alias) {
		super.addAliasInternal(value, alias);
	}

}
