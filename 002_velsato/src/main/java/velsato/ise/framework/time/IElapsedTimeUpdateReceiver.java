package velsato.ise.framework.time;

/**
 * Implementiert das nicht-grafische Verhalten zur Aktualisierung der "vergangene Zeit"-Anzeige (Elapsed Time). Hierzu wird meistens ein
 * {@link ElapsedTimeUpdater} verwendet.
 * 
 * @see ElapsedTimeUpdater
 */
public interface IElapsedTimeUpdateReceiver
{
    /**
     * Implementiert das grafische Verhalten der vergangenen Zeit (Elapsed Time) - Anzeige.
     * @param nanosecs Zeit in Nanosekunden.
     */
    public abstract void setElapsedTime(long nanosecs);
}
