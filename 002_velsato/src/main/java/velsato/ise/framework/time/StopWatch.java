package velsato.ise.framework.time;

/**
 * Ermittelt und speichert Zeitdifferenzen (synonym: vergangene Zeit, elapsed time) zwischen einem Start- und einem Endzeitpunkt.
 */
public class StopWatch
{
    /**
     * Umrechnung von Nanosekunden in Mikrosekunden.
     */
    public static final long FACTOR_MICROSECOND = 1000;

    /**
     * Umrechnung von Nanosekunden in Millisekunden.
     */
    public static final long FACTOR_MILLISECOND = 1000000;

    /**
     * Umrechnung von Nanosekunden in Sekunden.
     */
    public static final long FACTOR_SECOND = 1000000000;

    /**
     * Umrechnung von Nanosekunden in Minuten.
     */
    public static final long FACTOR_MINUTE = 60000000000L;

    /**
     * Umrechnung von Nanosekunden in Stunden.
     */
    public static final long FACTOR_HOUR = 3600000000000L;

    /**
     * Static state means one stopwatch is shared by the whole program. -1 marks a time that is not
     * set.
     */
    private static long startTime;
    private static long endTime;

    static
    {
        startTime = -1;
        endTime = -1;
    }

    private StopWatch()
    {
    }

    /**
     * Startet den <code>StopWatch</code>. Das Endzeit-Attribut wird auf <code>-1</code> gesetzt, das Startzeit-Attribut auf den von
     * {@link #getCurrentNanoTime()} gelieferten Wert. Mittels {@link #getElapsedTime()} kann nach dieser Aktion die Zeit berechnet werden,
     * die seit dem Zeitpunkt {@link #getStartTime()} vergangen ist.
     * @return Startzeit
     */
    public static long start()
    {
        // Clearing the end time first makes getElapsedTime measure live again after a restart.
        endTime = -1;
        return startTime = getCurrentNanoTime();
    }

    /**
     * Stoppt den <code>StopWatch</code>. Ist die Startzeit ("getStartTime()") ungleich -1, so wird das Endzeit-Attribut auf den von
     * {@link #getCurrentNanoTime()} gelieferten Wert gesetzt. Anschließend kann {@link #getElapsedTime()} ermittelt werden, um die Zeit zu
     * erhalten, die zwischen Start {@link #getStartTime()} und Stop {@link #getEndTime()} vergangen ist.
     * @return Endzeit
     */
    public static long stop()
    {
        // Without a start, endTime stays -1 and -1 is returned.
        if (startTime != -1)
            return endTime = getCurrentNanoTime();
        return -1;
    }

    /**
     * Liefert den aktuellen Zeitpunkt in Nanosekunden.
     * @return Die aktuelle Zeit in Nanosekunden.
     */
    public static long getCurrentNanoTime()
    {
        return System.nanoTime();
    }

    /**
     * Liefert die Zeit, die zwischen {@link #start()} und {@link #stop()} vergangen ist. Falls {@link #start()} noch nicht methodisch erfolgt
     * ist, so wird <code>-1</code> ausgegeben. Falls {@link #stop()} noch nicht methodisch erfolgt ist, so wird die Differenz zwischen der
     * aktuellen Zeit {@link #getCurrentNanoTime()} und {@link #getStartTime()} zurückgegeben.
     * @return Die Zeit in Nanosekunden, die zwischen {@link #start()} und {@link #stop()} vergangen ist.
     */
    public static long getElapsedTime()
    {
        if (startTime != -1)
        {
            // An end time of -1 means still running, so the result grows with the current time.
            // For example, a start of 5000 and a current time of 8000 give 3000.
            if (endTime == -1)
                return getCurrentNanoTime() - startTime;
            return endTime - startTime;
        }
        return -1;
    }

    /**
     * Liefert den Startzeitpunkt in Nanosekunden.
     * @return Der Startzeitpunkt in Nanosekunden.
     */
    public static long getStartTime()
    {
        return startTime;
    }

    /**
     * Liefert den Endzeitpunkt in Nanosekunden.
     * @return Der Endzeitpunkt in Nanosekunden.
     */
    public static long getEndTime()
    {
        return endTime;
    }

    /**
     * Konvertiert Nanosekunden zu {@code unit}.
     * @param nanosecs Nanosekunden
     * @param unit Zeiteinheit, als die {@code nanosecs} ausgegeben werden sollen.
     * @return Die Anzahl der Nanosekunden, umgerechnet in die Zeiteinheit {@code unit}.
     * @see TimeUnit
     */
    public static float nanosecsToTimeUnit(final long nanosecs, final TimeUnit unit)
    {
        // Float holds about seven significant digits. For example, 1500000000 ns with SECOND gives
        // 1.5.
        return (float) nanosecs / unit.factor;
    }

    /**
     * Konvertiert {@code time} von {@code unit} zu Nanosekunden.
     * @param time Zeitwert, der von {@code unit} zu Nanosekunden umgerechnet werden soll.
     * @param unit Einheit, die {@code time} zugrundeliegt.
     * @return Den Zeitwert {@code time} in Nanosekunden.
     * @see TimeUnit
     */
    public static long timeUnitToNanosecs(final float time, final TimeUnit unit)
    {
        // The cast truncates toward zero. For example, 2.5 with SECOND gives 2500000000.
        return (long) (time * unit.factor);
    }

    /**
     * Konvertiert die Zeitangabe in Nanosekunden in ein Format im <i>Stunden:Minuten:Sekunden</i> - Format. Zehntelsekunden werden
     * automatisch ermittelt. Der Text wird im Stile eines Timers abgebildet.
     * @param nanosecs Die Zeit in Nanosekunden, die dargestellt werden soll.
     * @return Die Zeitangabe {@code nanosecs} in Nanosekunden als Timer-Text.
     */
    public static String nanosecsToTimeString(long nanosecs)
    {
        // Example: 3723456000000 ns gives 3723456 ms, then 3723 s, 62 min and 1 h, reduced to 3 s
        // and 2 min, which yields "1:02:03.4". Hours are neither padded nor wrapped at 24.
        long millis = nanosecs / FACTOR_MILLISECOND;
        int seconds = (int) millis / 1000;
        int minutes = seconds / 60;
        int hours = minutes / 60;
        seconds = seconds - 60 * minutes;
        minutes = minutes - 60 * hours;
        // The millis left are below 1000. Dividing them by 100 truncates to tenths without
        // rounding.
        millis = millis - seconds * 1000 - minutes * 60000 - hours * 3600000;

        String timeLabel = "" + hours + ":";
        if (minutes < 10) timeLabel += "0" + minutes + ":"; else timeLabel += minutes + ":";
        if (seconds < 10) timeLabel += "0" + seconds + "."; else timeLabel += seconds + ".";
        return timeLabel += (millis / 100);
    }

    /**
     * Only the start time changes. An end time from an earlier stop() stays in place and still
     * fixes the result, and setting -1 makes getElapsedTime return -1.
     */
    public static void setStartTime(long startTime)
    {
        StopWatch.startTime = startTime;
    }

    /**
     * Die Zeiteinheiten, die von der Klasse {@link StopWatch} ausgewertet werden können.
     * @see StopWatch
     * @see StopWatch#FACTOR_MICROSECOND
     * @see StopWatch#FACTOR_MILLISECOND
     * @see StopWatch#FACTOR_SECOND
     * @see StopWatch#FACTOR_MINUTE
     * @see StopWatch#FACTOR_HOUR
     */
    public enum TimeUnit
    {
        /**
         * Eine Millionstel Sekunde.
         */
        MICROSECOND(StopWatch.FACTOR_MICROSECOND),

        /**
         * Eine Tausendstel Sekunde.
         */
        MILLISECOND(StopWatch.FACTOR_MILLISECOND),

        /**
         * Eine Sekunde.
         */
        SECOND(StopWatch.FACTOR_SECOND),

        /**
         * Eine Minute.
         */
        MINUTE(StopWatch.FACTOR_MINUTE),

        /**
         * Eine Stunde
         */
        HOUR(StopWatch.FACTOR_HOUR);

        /**
         * Umrechnungsfaktor der jeweiligen Zeiteinheit in eine Nanosekunde.
         */
        public long factor;

        /**
         * The factor is the number of nanoseconds in one unit.
         */
        private TimeUnit(long factor)
        {
            this.factor = factor;
        }
    }
}
