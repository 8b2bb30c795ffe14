package velsato.tools.MelodyEdit;

/**
 * A marker interface for extended (optional) input validators for data types.
 * 
 */
public interface ValidatorExtension extends NumberSet {

}
