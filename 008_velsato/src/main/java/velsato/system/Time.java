/*
 * A mutable holder for calendar fields, with public members. Its constructors either copy the
 * current RTC time, take every field explicitly, or take the date from the RTC and the time of day
 * from the arguments.
 */
package velsato.system;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Time {
  private static Log log = LogFactory.getLog(Time.class);
  
  /**
   * Day-of-week numbering from 0 to 6, matching the dow values RTC.getTime writes.
   */
  public static final int SUN = 0;
  public static final int MON = 1;
  public static final int TUE = 2;
  public static final int WED = 3;
  public static final int THU = 4;
  public static final int FRI = 5;
  public static final int SAT = 6;

  public int day;
  public int dow;
  public int hour;
  /**
   * Neither RTC.getTime nor the no-argument constructor sets this field, so it stays at 0 unless a
   * caller assigns it.
   */
  public int millis;
  public int minute;
  public int month;
  public int second;
  public int year;

  /***************************************************************************
  * Constructor.
  ***************************************************************************/
  public Time() {
    log.debug("new Time");
    RTC.getTime(this);
  }

  /***************************************************************************
  * Constructor.
  ***************************************************************************/
  public Time(int y, int m, int d, int wd, int h, int min, int sec) {
    log.debug("new Time - y: "+y+", m: "+m+", d: "+d+", wd: "+wd+", h: "+h+", min: "+min+", sec: "+sec);
    year = y;
    month = m;
    day = d;
    dow = wd;
    hour = h;
    minute = min;
    second = sec;
    millis = 0;
  }

  /***************************************************************************
  * Constructor.
  ***************************************************************************/
  public Time(int h, int min, int sec) {
    // The date fields come from the current RTC time; the hour, minute and second given here then
    // replace the time fields.
    RTC.getTime(this);
    hour = h;
    minute = min;
    second = sec;
    millis = 0;
  }
}
