package velsato.tools.PictureEdit;

import velsato.util.plugin.compiler.IProblemPosition;

/**
 * A position in a text file returned by one of the compilers.
 * 
 */
public final class ProblemLocation implements IProblemPosition {
private String text;

/**
 * The position argument is not stored; only the text is kept.
 */
public ProblemLocation(final int position, final String text) {
	this.text = text;
}

/**
 * @return the text
 */
public final String getString() {
	return text;
}
}
