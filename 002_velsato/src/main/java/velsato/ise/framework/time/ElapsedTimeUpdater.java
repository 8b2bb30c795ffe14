package velsato.ise.framework.time;

/**
 * Ein Hintergrundprozess aktualisiert regelmäßig die Zeit, die zwischen Start- und Endzeit verstrichen ist.
 * @see IElapsedTimeUpdateReceiver
 */
public class ElapsedTimeUpdater extends Thread
{
    private IElapsedTimeUpdateReceiver updateReceiver;
    private volatile boolean running;
    private long updInterval;

    /**
     * Erzeugt ein neues ElapsedTimeUpdater-Objekt. Das Zeitfenster zwischen zwei Aktualisierungen dauert dabei 100 Millisekunden.
     * @param updateReceiver IElapsedTimeUpdateReceiver, der regelmäßig aktualisiert werden soll.
     */
    public ElapsedTimeUpdater(IElapsedTimeUpdateReceiver updateReceiver)
    {
        // Default of 100 ms gives about ten updates per second.
        this(updateReceiver, 100);
    }

    /**
     * Erzeugt ein neues ElapsedTimeUpdater-Objekt.
     * @param updateReceiver IElapsedTimeUpdateReceiver, der regelmäßig aktualisiert werden soll.
     * @param updInterval Aktualisierungsinterval in Millisekunden.
     */
    public ElapsedTimeUpdater(IElapsedTimeUpdateReceiver updateReceiver, long updInterval)
    {
        this.updateReceiver = updateReceiver;
        this.updInterval = updInterval;
        setName("ElapsedTimeUpdater");
    }

    /**
     * Gibt den IElapsedTimeUpdateReceiver zurück, der von diesem ElapsedTimeUpdater regelmäßig aktualisiert wird.
     * @return IElapsedTimeUpdateReceiver, der von diesem ElapsedTimeUpdater regelmäßig aktualisiert wird.
     */
    public IElapsedTimeUpdateReceiver getUpdateReceiver()
    {
        return updateReceiver;
    }

    /**
     * Unterbricht die Updateschleife des ElapsedTimeUpdater-Objekts.
     */
    public void hold()
    {
        running = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run()
    {
        // Set here and not in the constructor, so hold() or setRunning(false) called before
        // start() is overwritten and the loop still runs.
        running = true;

        while (running)
        {
            // Called on this thread, not the caller's. Reads the shared static StopWatch, so the
            // receiver gets -1 until StopWatch.start() has been called.
            updateReceiver.setElapsedTime(StopWatch.getElapsedTime());
            try
            {
                // The interval is reread on every pass, so setUpdInterval applies after the
                // current sleep. hold() ends the loop only once that sleep ends, and no further
                // update follows.
                Thread.sleep(updInterval);
            }
            catch (InterruptedException ex)
            {
                // Interrupting the thread ends the loop at once instead of waiting out the sleep.
                running = false;
            }
        }
    }

    /**
     * Liefert <code>true</code> falls der ElapsedTimeUpdater noch läuft, sonst <code>false</code>.
     * @return <code>true</code> falls der ElapsedTimeUpdater noch läuft, sonst <code>false</code>.
     */
    public boolean isRunning()
    {
        return running;
    }

    /**
     * Setzt, ob der ElapsedTimeUpdater laufen soll oder nicht.
     * @param running Angabe, ob der ElapsedTimeUpdater laufen soll oder nicht.
     */
    public void setRunning(boolean running)
    {
        this.running = running;
    }

    /**
     * Gibt das zugrundeliegende Aktualisierungsinterval in Millisekunden zurück.
     * @return Zugrundeliegendes Aktualisierungsinterval in Millisekunden.
     */
    public long getUpdInterval()
    {
        return updInterval;
    }

    /**
     * Setzt das Aktualisierungsinterval in Millisekunden.
     * @param updInterval Aktualisierungsinterval in Millisekunden.
     */
    public void setUpdInterval(long updInterval)
    {
        this.updInterval = updInterval;
    }
}
