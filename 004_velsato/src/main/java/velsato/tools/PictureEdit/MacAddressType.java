/*
 * Parameter type for MAC address values. It parses strings, accepts byte arrays and existing
 * MacAddress objects, formats with toString, and restricts choices through an ObjectCollection.
 * Parse failures from building a MacAddress are rethrown as ConversionException, so callers see a
 * single exception type.
 */
package velsato.tools.PictureEdit;

public class MacAddressType extends AbstractParameter {

public MacAddressType() {}

public MacAddressType(String name, String label, int flags){
    setup(name, label, flags);
}

@Override
public final ObjectNameMap createBinding() {
    return new DefaultNameMap();
}

@Override
public final void refresh() {
// do nothing
}

/**
 * The default is six zero bytes; if building it fails, null is returned instead of an exception.
 */
@Override
public final Object getDefaultValue() {
    try {
	return new MacAddress(new byte[]{0,0,0,0,0,0});
    } catch (ParseFailureException e1) {
	return null;
    }
}

@Override
public final Object parseValue(String source) throws ConversionException {
    try {
	return new MacAddress(source);
    } catch (ParseFailureException e1) {
	throw new ConversionException(e1);
    }
}

/**
 * storeValue runs first as a type check, so a value that is not a MacAddress throws
 * ConversionException before toString is reached.
 */
@Override
public final String formatValue(Object value) throws ConversionException{
    storeValue(value);
    return value.toString();
}

/**
 * Strings go through parseValue, byte arrays are wrapped in a new MacAddress, and a MacAddress is
 * returned as it is. Anything else, including null, is rejected.
 */
@Override
public final Object convertValue(Object value) throws ConversionException {
    if(value instanceof String){
	return parseValue((String)value);
    } else if(value instanceof byte[]) {
	try {
	    return new MacAddress((byte[]) value);
	} catch (ParseFailureException e) {
	    throw new ConversionException(e);
	}
    } else if(value instanceof MacAddress){
	return value;
    } else {
	throw new ConversionException("Not a MacAddress: " + name + " = "
		+ value);
    }
}

@Override
public final void storeValue(Object value) throws ConversionException {
    if(value == null
	    || !(value instanceof MacAddress)){ 
	throw new ConversionException("Not a MacAddress: " + name + " = "
		+ value);
    }
}

/**
 * Each call replaces the inherited restriction with a new empty collection and returns it.
 */
public final ObjectCollection createCollection() {
    restriction = new ObjectCollection();
    return (ObjectCollection) restriction;
}

/**
 * Builds a new MacAddress from the original's data. Any failure, such as a null or non-MacAddress
 * argument, yields null.
 */
public final Object toInternal(Object originalValue) {
    try {
	return new MacAddress(((MacAddress)originalValue).data);
    } catch (Exception e) {
	return null;
    }
}

}
