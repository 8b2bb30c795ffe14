/*
 * Keeps a software clock that runs at a settable offset from the system clock, plus one alarm
 * checked by a background thread. setTime stores the gap between the wanted time and the system
 * time in timeShift, and getTime, currMillis and setAlarm all read the system clock plus that gap.
 * setAlarm turns a Time into alarmMillis on the shifted clock. The polling thread sets the alarm
 * flag when the shifted clock nears alarmMillis, and callers poll isAlarm and clear it with
 * resetAlarm. The thread and the synchronized methods share the class lock.
 */
package velsato.system;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RTC {
  private static Log log = LogFactory.getLog(RTC.class);
  
  public static final int OFF = 0;
  public static final int DAILY = 1;
  public static final int DATED = 2;

  static class RTCWakeUP extends Thread {
    public void run() {
      for(;;) {
        // Polls every 500 ms; the 2-second-wide match window below is wider than this step, so no
        // alarm can be skipped between polls.
        try{ Thread.sleep(500);
        }catch(Exception ex) {}
        synchronized(RTC.class) {
        // The alarm is live only while a Time is stored, the mode is not OFF and alarmMillis is
        // positive; resetAlarm puts -1 there to disable it.
        if((alarmObj != null) && (mode != OFF)) if(alarmMillis > 0) {
          long currDate = currMillis();
          // Matches up to a second early or late; for an alarm at 12:00:00.000, a poll at
          // 11:59:59.300 (700 ms away) already fires it.
          if(Math.abs(alarmMillis-currDate) < 1000) {
            alarm = true;
            // A daily alarm moves itself one calendar day ahead; a dated alarm keeps its time and
            // stays set until resetAlarm.
            if(mode == DAILY) {
              GregorianCalendar next = new GregorianCalendar();
              next.setTimeInMillis(alarmMillis);
              next.add(Calendar.DAY_OF_MONTH, 1);
              alarmMillis = next.getTimeInMillis();
            }
            // Unlike sleep, wait gives up the class lock, so setAlarm and resetAlarm can run
            // during this one-second pause after a hit.
            try{ RTC.class.wait(1000);
            }catch(Exception ex) {}
          }
        }
        }
      }
    }
  }

  protected static volatile boolean alarm = false;
  protected static volatile long alarmMillis = -1;
  protected static volatile Time alarmObj = null;
  protected static volatile int mode = DATED;
  /**
   * Milliseconds added to the system clock; zero until setTime is called.
   */
  protected static volatile long timeShift = 0;

  static {
    // Started on first use of the class; as a daemon it does not keep the JVM alive.
    RTCWakeUP wakeUp = new RTCWakeUP();
    wakeUp.setDaemon(true);
    wakeUp.start();
  }

  protected static long currTime() {
    GregorianCalendar currDate = new GregorianCalendar();
    return currDate.getTimeInMillis();
  }

  protected static long currMillis() {
    GregorianCalendar currDate = new GregorianCalendar();
    currDate.setTimeInMillis(currTime()+timeShift);
    return currDate.getTimeInMillis();
  }

  /***************************************************************************
  * get the alarm-mode.
  * @param time  Alarm-Time.
  * @return      the alarm-mode.
  ***************************************************************************/
  public static int getAlarm(Time time) {
    // Reads the volatile field once, so the null check and the copy use the same object even if
    // setAlarm runs meanwhile.
    Time alarmTime = alarmObj;
    if((time != null) && (alarmTime != null)) {
      time.year = alarmTime.year;
      time.month = alarmTime.month;
      time.dow = alarmTime.dow;
      time.day = alarmTime.day;
      time.hour = alarmTime.hour;
      time.minute = alarmTime.minute;
      time.second = alarmTime.second;
    }
    // The mode is returned even when no alarm Time is stored or time is null.
    log.debug("time: "+time+" > return: "+mode);
    return mode;
  }

  /***************************************************************************
  * get the dated time.
  * @param time  receives the current time.
  ***************************************************************************/
  public static void getTime(Time time) {
    GregorianCalendar currDate = new GregorianCalendar();
    currDate.setTimeInMillis(currTime()+timeShift);
    time.year = (currDate.get(Calendar.YEAR));
    // Month becomes 1 to 12 and day of week 0 for Sunday to 6 for Saturday.
    time.month = (currDate.get(Calendar.MONTH)+1);
    time.dow = (currDate.get(Calendar.DAY_OF_WEEK)-1);
    time.day = (currDate.get(Calendar.DAY_OF_MONTH));
    time.hour = (currDate.get(Calendar.HOUR_OF_DAY));
    time.minute = (currDate.get(Calendar.MINUTE));
    time.second = (currDate.get(Calendar.SECOND));
    log.debug("time: "+time);
  }

  /***************************************************************************
  * get the Alarm state.
  * @return      return State of Alarm.
  ***************************************************************************/
  public static boolean isAlarm() {
    log.debug("return: "+alarm);
    return alarm;
  }

  /***************************************************************************
  * reset the Alarm state.
  ***************************************************************************/
  public static synchronized void resetAlarm() {
    // The mode is left as it was; only the target and the flag are cleared.
    alarmObj = null;
    alarmMillis = -1;
    alarm = false;
    log.debug("");
  }

  /***************************************************************************
  * software-alarm
  * @param time   Time is alarm-time.
  * @param mode   0:off, 1:daily, 2:dated.
  ***************************************************************************/
  public static synchronized void setAlarm(Time time, int mode) {
    log.debug("time: "+time+", mode: "+mode);
    alarmObj = time;
    if(time == null) alarmMillis = -1;
    else{
      GregorianCalendar alarmdate = new GregorianCalendar();
      long now = currMillis();
      alarmdate.setTimeInMillis(now);
      // Only mode 2 sets the date. Other modes keep today's date from the shifted clock.
      if(mode == 2) {
        alarmdate.set(Calendar.YEAR,time.year);
        alarmdate.set(Calendar.MONTH,time.month-1);
        alarmdate.set(Calendar.DAY_OF_MONTH,time.day);
      }
      alarmdate.set(Calendar.HOUR_OF_DAY,time.hour);
      alarmdate.set(Calendar.MINUTE,time.minute);
      alarmdate.set(Calendar.SECOND,time.second);
      alarmMillis = alarmdate.getTimeInMillis();
      // A daily time already past today is moved to tomorrow: set at 14:00 for 08:00, it fires
      // tomorrow at 08:00. The one-second slack lets a time that is just now still fire today.
      if((mode == DAILY) && (alarmMillis <= now-1000)) {
        alarmdate.add(Calendar.DAY_OF_MONTH, 1);
        alarmMillis = alarmdate.getTimeInMillis();
      }
    }
    RTC.mode = mode;
  }

  /***************************************************************************
  * sets the dated RTC-Time.
  * @param time dated RTC-Time
  ***************************************************************************/
  public static void setTime(Time time) {
    log.debug("time: "+time);
    GregorianCalendar systemdate = new GregorianCalendar();
    systemdate.setTimeInMillis(currTime()+timeShift);
    systemdate.set(Calendar.YEAR,(int)time.year);
    systemdate.set(Calendar.MONTH,(int)time.month-1);
    systemdate.set(Calendar.DAY_OF_MONTH,(int)time.day);
    systemdate.set(Calendar.HOUR_OF_DAY,(int)time.hour);
    systemdate.set(Calendar.MINUTE,(int)time.minute);
    systemdate.set(Calendar.SECOND,(int)time.second);
    // Setting 10:05:00 while the system shows 10:00:00 gives a shift of 300000; milliseconds are
    // kept from the current shifted clock.
    timeShift = systemdate.getTimeInMillis()-currTime();
  }
}
