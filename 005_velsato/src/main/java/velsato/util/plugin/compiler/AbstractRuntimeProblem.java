package velsato.util.plugin.compiler;

/**
 * Abstract base class for run-time problems.
 *
 */
public abstract class AbstractRuntimeProblem implements IProblem
{
    /**
     * @see velsato.util.plugin.compiler.IProblem#getData()
     */
    public Object getData()
    {
        // Run-time problems never carry extra data.
        return null;
    }
}
