package velsato.tools.MelodyEdit;

/**
 * An item of a ResolvedPair cannot be resolved.
 */
public class ResolutionException extends Exception {

	private static final long serialVersionUID = 1L;
}
