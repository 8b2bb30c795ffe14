/*
 * Font-specific problem type with no members of its own.
 */
package velsato.tools.FontEdit;

import velsato.util.plugin.compiler.AbstractProblem;

public final class FontProblem extends AbstractProblem {
}
