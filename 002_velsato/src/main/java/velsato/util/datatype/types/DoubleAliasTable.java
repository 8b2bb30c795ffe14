package velsato.util.datatype.types;

import velsato.util.datatype.AbstractAliasTable;

public class DoubleAliasTable extends AbstractAliasTable {

	/***
	 * Adds an alias for <em>value</em>.
	 * 
	 * @param value the value, stored as double
	 * @param alias the alias for the value
	 */
	public void addAlias(Number value, String alias) {
		// Any Number is stored as a double, so Integer 1 and Double 1.0 share a key.
		double dVal = value.doubleValue();
		addAliasInternal(dVal,alias);
	}
}
