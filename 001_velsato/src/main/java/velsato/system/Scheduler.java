package velsato.system;

/**
 * <!-- English -->
 * This class gives information about the threads of this system.
 * <!-- Deutsch -->
 * Diese Klasse stellt Informationen über die Threads bereit.
 */
public class Scheduler {
    /**
     * <!-- English -->
     * Class to hold thread information.
     * <!-- Deutsch -->
     * Struktur zur Halten der Informationen über einen Thread.
     */
    class ThreadInfo {
        /**
         * <!-- English -->
         * State of thread is running (0).
         * <!-- Deutsch -->
         * Zustand des Thread ist running (0).
         */
        public final static int STATE_RUNNING = 0;
        /**
         * <!-- English -->
         * State of thread is waiting (1).
         * <!-- Deutsch -->
         * Zustand des Thread ist waiting (1).
         */
        public final static int STATE_WAITING = 1;
        /**
         * <!-- English -->
         * State of thread is sleeping (2).
         * <!-- Deutsch -->
         * Zustand des Thread ist sleeping (2).
         */
        public final static int STATE_SLEEPING = 2;
        /**
         * <!-- English -->
         * Process ID.
         * <!-- Deutsch -->
         * die Prozess-ID(pid).
         */
        int pid;
        /**
         * <!-- English -->
         * Priority of a thread.
         * <!-- Deutsch -->
         * die Priorität des Thread.
         */
        int priority;

        /**
         * <!-- English -->
         * State of a thread.
         * <!-- Deutsch -->
         * der Status des Thraed.
         */
        int state;
        /**
         * <!-- English -->
         * The thread's execution time.
         * <!-- Deutsch -->
         * Die Thread-Ausführungszeit.
         */
        int time;
        /**
         * <!-- English -->
         * The thread's name.
         * <!-- Deutsch -->
         * Der Thread-Name.
         */
        String name;
        /**
         * <!-- English -->
         * The thread's instance.
         * <!-- Deutsch -->
         * Die Thread-Instanz.
         */
        Thread thread;
    }

    /**
     * <!-- English -->
     * This method queries the system for all used Threads in the VelsaTo.
     * <!-- Deutsch -->
     * Diese Methode fragt alle verwendeten Threads im VelsaTo-System.
     *
     * @return an array of thread ids
     */
    public static int[] getThreadPIDs() {
        // Always null here, so callers must check for null before reading the array.
        return null;
    }

    /**
     * <!-- English -->
     * This method queries the system for a Threads informations.
     * <!-- Deutsch -->
     * Diese Methode fragt alle Informations eines Threads vom VelsaTo-System.
     *
     * @param pid  is the unique process-id(pid) of a thraed
     * @param info is a ThreadInfo object to be filled with the values
     * @return true if the information was retrieved
     */
    public static boolean getThreadInfo(int pid, ThreadInfo info) {
        // Always false, and info is left untouched. ThreadInfo is a package-private, non-static
        // inner class. Creating one needs a Scheduler instance, as in new Scheduler().new
        // ThreadInfo(), from within this package.
        return false;
    }
}
