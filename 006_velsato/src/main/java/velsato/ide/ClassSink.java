package velsato.ide;

/**
 * Tagging interface extending <code>ActionHandler</code>.
 */
public interface ClassSink extends ActionHandler
{
	// tagging interface
}
