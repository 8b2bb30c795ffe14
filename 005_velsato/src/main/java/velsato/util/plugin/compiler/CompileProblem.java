package velsato.util.plugin.compiler;

/**
 * Base class for any compiler problems.
 *
 */
public class CompileProblem extends AbstractProblem
{
	
}
