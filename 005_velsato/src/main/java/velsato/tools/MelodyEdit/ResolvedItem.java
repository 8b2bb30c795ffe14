package velsato.tools.MelodyEdit;

/**
 * One of the two items of a ResolvedPair.
 */
public interface ResolvedItem {
}
