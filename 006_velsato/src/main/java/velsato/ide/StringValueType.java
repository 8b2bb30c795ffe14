package velsato.ide;

import velsato.util.datatype.types.StringDataType;

/**
 * A string data type that can be used as a {@link RestrictableDataType}
 *
 */
public class StringValueType extends StringDataType
                             implements RestrictableDataType
{
}
