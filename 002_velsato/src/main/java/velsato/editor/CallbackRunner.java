/*
 * adapts a SimulationServerThread to Runnable, so running this object just calls that thread's
 * handleCallback.
 */
package velsato.editor;

public final class CallbackRunner
    implements Runnable
{
    public final SimulationServerThread outer;

    public CallbackRunner(SimulationServerThread outer)
    {
        this.outer = outer;
    }

    public final void run()
    {
        outer.handleCallback();
    }
}
