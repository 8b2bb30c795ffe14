package velsato.editor;

/**
 * Adds nothing to AbstractReference; it exists as a distinct type.
 */
public final class DefaultApHolder extends AbstractReference {

}
