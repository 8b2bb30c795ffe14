/*
 * Abstract node that converts values to and from text and reports a type name.
 */
package velsato.util.profile.deprecated.xml;

public abstract class BasicFormatType extends XMLNode{
    
    public abstract String toString(Object o);
    public abstract Object fromString(String desc, Class desiredType);
    public abstract String getTypeName();

}
