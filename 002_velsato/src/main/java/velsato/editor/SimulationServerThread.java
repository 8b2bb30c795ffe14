package velsato.editor;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import velsato.ise.framework.soap.NetPort;
import velsato.ise.framework.soap.SoapCommunicationException;
import velsato.ise.framework.time.ElapsedTimeUpdater;
import velsato.ise.framework.time.StopWatch;

import org.eclipse.swt.widgets.Display;

/**
 * Polls the connection manager every 50 ms and binds each new port to the component with the same
 * external ID. Polling ends once none of the ports seen so far is connected.
 */
public final class SimulationServerThread extends Thread
{

  private List         pendingPorts;

  private volatile boolean running;

  public final SimulationDesktop desktop;


  public SimulationServerThread(SimulationDesktop parent)
  {
    super("SimulationServer");

    pendingPorts = new Vector();
    desktop = parent;
  }


  public final void requestStop()
  {
    running = false;
  }


  /**
   * Runs in the UI thread once every bound component has disconnected: the simulation ends.
   */
  public final void handleCallback()
  {
    desktop.stopSimulation();
  }


  public final void run()
  {
    running = true;
    while (running)
    {
      try
      {
        // An interrupt only shortens the sleep; the loop ends only when running is cleared.
        sleep(50);
      }
      catch (InterruptedException ie)
      {}

      List newNodes = SimulationDesktop.getConnectionManager(desktop).drainNewNodes();
      for (Iterator it = newNodes.iterator(); it.hasNext();)
      {
        NetPort c = (NetPort) it.next();

        // The port is tracked even when no component matches, so it still counts in the disconnect
        // check.
        pendingPorts.add(c);

        // get the component for this port
        Object comp = SimulationDesktop.getSimulationControl(desktop)
          .getComponent(c.getExternalID());

        // if component exists
        if (null != comp)
        {
          if (comp instanceof ComponentEditPart)
          {
            // synchronize clock according to next component
            StopWatch.start();

            // kill update thread and re-start it with zero offset
            if (SimulationDesktop.getElapsedTimeUpdater(desktop).isAlive())
            {
              SimulationDesktop.getElapsedTimeUpdater(desktop).hold();
            }

            // The new updater reuses the old one's receiver and interval, because a finished
            // thread cannot be started again.
            SimulationDesktop.setElapsedTimeUpdater(desktop, new ElapsedTimeUpdater(
              SimulationDesktop.getElapsedTimeUpdater(desktop).getUpdateReceiver(),
              SimulationDesktop.getElapsedTimeUpdater(desktop).getUpdInterval()));
            SimulationDesktop.getElapsedTimeUpdater(desktop).start();

            // bind the port to the component
            ((ComponentEditPart) comp).bindPort(c);

            // send the simulation start time
            try
            {
              // A send failure is ignored; the port stays bound.
              c.sendControl(new StartControl(StopWatch.getStartTime()));
            }
            catch (SoapCommunicationException e)
            {}
          }
        }
      }

      if (!pendingPorts.isEmpty())
      {
        boolean found = false;
        for (Iterator it = pendingPorts.iterator(); it.hasNext();)
        {
          NetPort cur = (NetPort) it.next();
          if (cur.isConnected())
          {
            found = true;
            break;
          }
        }

        // The callback runs only if the default Display exists and is not disposed.
        if (!found && running)
        {
          running = false;

          Display display = Display.getDefault();
          if ((display != null) && (!display.isDisposed()))
          {
            display.syncExec(new CallbackRunner(this));
          }
        }
      }
    }
  }
}
