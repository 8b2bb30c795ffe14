package velsato.tools.MelodyEdit;

/**
 * Holds only a public tag name, with no checks.
 */
public final class Tag {

    /** Name of the tag. */
    public String name;

}
