package velsato.tools.PictureEdit;

import velsato.util.plugin.compiler.AbstractProblem;

/**
 * Problem reported for picture.
 *
 */
public final class ReportedProblem extends AbstractProblem {
}
