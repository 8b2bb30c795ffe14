/*
 * Color data type marked as configurable, with no behavior of its own.
 */
package velsato.editor;

import velsato.util.datatype.types.ColorDataType;

public class ColorValue extends ColorDataType implements ConfigurableDataType
{
}
