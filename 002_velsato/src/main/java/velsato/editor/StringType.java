package velsato.editor;

import velsato.util.datatype.types.StringDataType;

/**
 * The <code>StringType</code> class is a string data type implementing <code>ConfigurableDataType</code>.
 */
public class StringType extends StringDataType implements ConfigurableDataType {

}
