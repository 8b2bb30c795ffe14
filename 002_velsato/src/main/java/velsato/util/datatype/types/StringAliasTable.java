/*
 * Alias table for string types; addAlias forwards each alias-to-value pair to the inherited store.
 */
package velsato.util.datatype.types;

import velsato.util.datatype.AbstractAliasTable;

public class StringAliasTable extends AbstractAliasTable {

  public void addAlias(String a_alias, String a_value) {
     addAliasInternal(a_alias, a_value);
  }
  
}
