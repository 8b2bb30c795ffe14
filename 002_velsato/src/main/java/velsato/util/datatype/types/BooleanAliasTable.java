/*
 * Alias table whose addAlias accepts only Boolean values and passes each pair to the inherited
 * internal store.
 */
package velsato.util.datatype.types;

import velsato.util.datatype.AbstractAliasTable;

/**
 * Boolean alias table.
 */
public class BooleanAliasTable extends AbstractAliasTable {

	public void addAlias(Boolean value, String alias) {
		super.addAliasInternal(value, alias);
	}

}
