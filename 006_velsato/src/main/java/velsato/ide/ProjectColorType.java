/*
 * Color data type also marked RestrictableDataType, adding no members of its own.
 */
package velsato.ide;

import velsato.util.datatype.types.ColorDataType;

public class ProjectColorType extends ColorDataType implements RestrictableDataType{

	
}
