package velsato.system;

import java.util.GregorianCalendar;

/**
 * <!-- English -->
 * This class implements an easy access to the realtime clock for VelsaTo.
 * Time formatting and conversion must be done by the application.
 * <!-- Deutsch -->
 * Diese Klasse stell einen einfachen Zugriff auf die Echtzeituhr bereit.
 * Die Formatierung der Zeit erfolgt anwendungsspezifisch.
 */
public class RTC {
    /**
     * <!-- English -->
     * This flag indicates turned off alarm.
     * <!-- Deutsch -->
     * Dieses Flag signalisiert ausgeschalteten Alarm.
     */
    public static final int OFF = 0;

    /**
     * <!-- English -->
     * This flag indicates daily repeating alarm.
     */
    public static final int DAILY = 1;

    /**
     * <!-- English -->
     * This flag indicates dated alarm.
     */
    public static final int DATED = 2;

    /**
     * <!-- English -->
     * This class must not instantiated.
     * <!-- Deutsch -->
     * Es müssen keine Instanzen der Klasse erzeugt werden.
     */
    private RTC() {
    }

    /**
     * Written only by the RTCWakeUP thread and by resetAlarm.
     */
    protected static volatile boolean alarm = false;

    /**
     * -1 means no alarm. The watcher requires a value above 0.
     */
    protected static volatile long alarmMillis = -1;
    protected static volatile Time alarmObj = null;
    protected static volatile int mode = RTC.DATED;
    /**
     * The RTC time is always host time plus timeShift, in milliseconds. The watcher thread starts
     * when the class loads.
     */
    protected static volatile long timeShift = 0;

    static {
        RTCWakeUP wakeUp = new RTCWakeUP();
        wakeUp.setDaemon(true);
        wakeUp.start();
    }

    /**
     * <!-- English -->
     * Sets the clock time to the given value.
     * <!-- Deutsch -->
     * Setzt die Systemuhr auf die übergebene Zeit.
     *
     * @param time a Time object with actual time and date
     */
    public static void setTime(Time time) {
        GregorianCalendar now = new GregorianCalendar();
        // Fields not set below, such as milliseconds, carry over from the current RTC time.
        now.setTimeInMillis(currTime() + timeShift);
        now.set(GregorianCalendar.YEAR, time.year);
        // Time months run 1 to 12, calendar months 0 to 11.
        now.set(GregorianCalendar.MONTH, ((time.month - 1)));
        now.set(GregorianCalendar.DAY_OF_MONTH, time.day);
        now.set(GregorianCalendar.HOUR_OF_DAY, time.hour);
        now.set(GregorianCalendar.MINUTE, time.minute);
        now.set(GregorianCalendar.SECOND, time.second);
        // Host at 10:00:00 and a target of 12:30:00 give a timeShift of 9000000.
        timeShift = now.getTimeInMillis() - currTime();
    }

    /**
     * <!-- English -->
     * Reads the clock time.
     * <!-- Deutsch -->
     * Liest die Systemuhr.
     *
     * @param time a Time object.
     */
    public static void getTime(Time time) {
        GregorianCalendar now = new GregorianCalendar();
        now.setTimeInMillis(currTime() + timeShift);
        time.year = (now.get(GregorianCalendar.YEAR));
        time.month = (now.get(GregorianCalendar.MONTH) + 1);
        time.day = (now.get(GregorianCalendar.DAY_OF_MONTH));
        // DAY_OF_WEEK starts with Sunday as 1, so dow runs from 0 for Sunday to 6 for Saturday.
        time.dow = (now.get(GregorianCalendar.DAY_OF_WEEK) - 1);
        time.hour = (now.get(GregorianCalendar.HOUR_OF_DAY));
        time.minute = (now.get(GregorianCalendar.MINUTE));
        time.second = (now.get(GregorianCalendar.SECOND));
    }

    /**
     * <!-- English -->
     * Enables or disables an alarm to be fired at a specified date and time.
     * The values in time define the behavior of this alarm.
     * <ul>
     * <li>year, month, day defines a date to fire
     * <li>hour, minute, second define the point in time an alarm should be fired
     * </ul>
     * To unset the alarm a call with null as the first parameter can be executed.
     * <p/>
     * <!-- Deutsch -->
     * Aktiviert oder deaktiviert einen zum spezifizierten Datum und Uhrzeit auslösenden Alarm.
     * Die im time definierten Werte legen das Verhalten des Alarms fest.
     * <ul>
     * <li>year, month, day defines das Datum beim auslösen eines Alarmes
     * <li>hour, minute, second definieren den Zeitpunkt eines auslösenden Alarmes
     * </ul>
     * Um einen Alarm zu deaktivieren, führen sie einen Aufruf mit null als erstem Paramenter aus.
     *
     * @param time  the time object with the date used for checking the alarm.
     * @param mode  one of OFF, DAILY, DATED - defines the behavior of this alarm
     */
    public static synchronized void setAlarm(Time time, int mode) {
        // The reference is kept, not copied. getAlarm shows later changes to the caller's object;
        // alarmMillis does not.
        RTC.alarmObj = time;
        if (time == null) {
            alarmMillis = -1;
        } else {
            // Starts from the RTC time including timeShift. Outside DATED only the time of day is
            // set, on the RTC's current date; the watcher moves a DAILY alarm on by whole days.
            GregorianCalendar alarmdate = new GregorianCalendar();
            alarmdate.setTimeInMillis(currMillis());
            if (mode == RTC.DATED) {
                alarmdate.set(GregorianCalendar.YEAR, time.year);
                alarmdate.set(GregorianCalendar.MONTH, ((time.month - 1)));
                alarmdate.set(GregorianCalendar.DAY_OF_MONTH, time.day);
            }
            alarmdate.set(GregorianCalendar.HOUR_OF_DAY, time.hour);
            alarmdate.set(GregorianCalendar.MINUTE, time.minute);
            alarmdate.set(GregorianCalendar.SECOND, time.second);
            // Milliseconds keep their current value. The watcher's window of 1 s either side
            // absorbs this.
            alarmMillis = alarmdate.getTimeInMillis();
        }
        // Stored even when time is null, so getAlarm may still report a mode other than OFF.
        RTC.mode = mode;
    }

    /**
     * <!-- English -->
     * Reads the alarm mode and actual date configured previously.
     * <!-- Deutsch -->
     * Liest den Alarm-Modus und das gespeicherte Alarm-Datum.
     *
     * @return the oldtime object is filled with the actual alarm time and the old mode returns
     * @param time real time for managing alarm time
     */
    public static int getAlarm(Time time) {
        // With no stored alarm, time is left unchanged and only the mode is returned.
        if (time != null && alarmObj != null) {
            time.year = alarmObj.year;
            time.month = alarmObj.month;
            time.day = alarmObj.day;
            time.dow = alarmObj.dow;
            time.hour = alarmObj.hour;
            time.minute = alarmObj.minute;
            time.second = alarmObj.second;
        }
        return mode;
    }

    /**
     * <!-- English -->
     * Indicates if an alarm has occured since the last reset.
     * <!-- Deutsch -->
     * Zeigt, dass ein Alarm seit dem letzten Zurücksetzen ausgelöst wurde.
     *
     * @return true if an alarm has occured
     */
    public static boolean isAlarm() {
        return alarm;
    }

    /**
     * <!-- English -->
     * Resets a fired alarm and thus turn off the alarm mode.
     * <!-- Deutsch -->
     * Trigger setzen und den Alarm-Modus zurücksetzen.
     */
    public static synchronized void resetAlarm() {
        // mode is left as it was, so getAlarm still returns the last mode set.
        alarmObj = null;
        alarmMillis = -1;
        alarm = false;
    }

    private static long currTime() {
        return (new GregorianCalendar()).getTimeInMillis();
    }

    /**
     * Equals currTime() + timeShift, the clock as set through setTime.
     */
    private static long currMillis() {
        GregorianCalendar currDate = new GregorianCalendar();
        currDate.setTimeInMillis(currTime() + timeShift);
        return currDate.getTimeInMillis();
    }

    /**
     * Moves a DAILY alarm to the earliest day whose match window has not yet passed.
     */
    private static synchronized void moveDailyAlarm(long currDate) {
        if (mode != RTC.DAILY || alarmMillis <= 0) {
            return;
        }
        GregorianCalendar next = new GregorianCalendar();
        next.setTimeInMillis(alarmMillis);
        while (next.getTimeInMillis() + 1000 <= currDate) {
            next.add(GregorianCalendar.DAY_OF_MONTH, 1);
        }
        while (next.getTimeInMillis() + 1000 > currDate) {
            next.add(GregorianCalendar.DAY_OF_MONTH, -1);
        }
        next.add(GregorianCalendar.DAY_OF_MONTH, 1);
        alarmMillis = next.getTimeInMillis();
    }

    private static class RTCWakeUP extends Thread {
        @Override
        public void run() {
            while (true) {
                try {
                    // Polls every 500 ms. The match window below is 2 s wide, spanning several
                    // polls.
                    Thread.sleep(500);
                } catch (Exception e) {
                }
                if (null != RTC.alarmObj && RTC.mode != RTC.OFF && RTC.alarmMillis > 0) {
                    long currDate = RTC.currMillis();
                    RTC.moveDailyAlarm(currDate);
                    // An alarm at 12:00:00.000 matches clock readings from 11:59:59.001 to
                    // 12:00:00.999.
                    if (Math.abs(RTC.alarmMillis - currDate) < 1000) {
                        RTC.alarm = true;
                        try {
                            // Pauses after a hit. alarm stays true until resetAlarm clears it.
                            Thread.sleep(1000);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }
}
