package velsato.tools.MelodyEdit;

/**
 * The default type is currently only an empty subclass of AliasTable.
 */
public final class DefaultType extends AliasTable {

}
