package velsato.tools.MelodyEdit;

/**
 * The type of a profile property entry. Entry.getPropertyDataType creates it from the class of
 * velsato.properties.types that the entry's type names.
 */
public interface PropertyDataType {
}
