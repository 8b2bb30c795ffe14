/*
 * Holds an absolute instant as epoch milliseconds plus a time zone, and converts it to and from
 * ISO 8601 text of the form YYYY-MM-DDTHH:MM:SS.mmm followed by Z or ±HH:MM. The calendar fields
 * used for formatting are computed lazily: setValues stores the instant and clears two packed int
 * caches, and the first getter that finds yearMillis zero calls computeFields to fill them from a
 * GregorianCalendar in the stored zone. Equality, ordering and hashing depend on the milliseconds
 * only, never on the zone.
 */
package velsato.editor;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * A value that holds an absolute point in time as milliseconds together
 * with the time zone used for formatting it as an ISO 8601 string.
 */
public final class AbsTime extends ObixValue {

  public static final TimeZone defaultZone;

  // Current value
  private long millis;

  /**
   * High 16 bits hold the year and low 16 bits the millisecond; a value of 0 is the "not yet
   * computed" marker that every field getter tests before reading either cache.
   */
  private int yearMillis; // year << 16 | millisecond
  /**
   * Bit layout: 29 daylight flag, 25-28 month 1-12, 20-24 day, 15-19 hour, 9-14 minute, 3-8
   * second, 0-2 weekday.
   */
  private int packedDate; // dst flag/month/day/hour/minute/second/weekday (sunday = 0)

  /**
   * Zone used both to split millis into fields and to pick the offset printed by asString.
   */
  private TimeZone zone;

  public AbsTime later;
  public AbsTime earlier;

  private void initDateFormat() {
    new SimpleDateFormat("HH:mm:ss dd-MMM-yy z");
  }

  static {
    int[] daysInMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    defaultZone = TimeZone.getDefault();
    TimeZone.getTimeZone("UTC");
  }

  private int getYear() {
    if (yearMillis == 0) {
      computeFields();
    }
    return (yearMillis >> 16) & 0xffff;
  }

  private int getMonth() {
    if (yearMillis == 0) {
      computeFields();
    }
    return (packedDate >> 25) & 15;
  }

  private int getDay() {
    if (yearMillis == 0) {
      computeFields();
    }
    return (packedDate >> 20) & 31;
  }

  private int getHour() {
    if (yearMillis == 0) {
      computeFields();
    }
    return (packedDate >> 15) & 31;
  }

  private int getMinute() {
    if (yearMillis == 0) {
      computeFields();
    }
    return (packedDate >> 9) & 63;
  }

  private int getSecond() {
    if (yearMillis == 0) {
      computeFields();
    }
    return (packedDate >> 3) & 63;
  }

  private int getMillisecond() {
    if (yearMillis == 0) {
      computeFields();
    }
    return yearMillis & 0xffff;
  }

  /**
   * Outside daylight time the raw offset is enough; inside it a calendar at this instant supplies
   * the zone offset plus the daylight shift, e.g. 3600000 + 3600000 = 7200000 for a zone one hour
   * east during summer time.
   */
  private int getZoneOffset() {
    if (!isDaylightTime()) {
      return zone.getRawOffset(); // daylight saving not in effect
    } else {
      final java.util.GregorianCalendar cal = new GregorianCalendar(zone);
      cal.setTime(new Date(millis));
      return cal.get(Calendar.ZONE_OFFSET)
        + cal.get(Calendar.DST_OFFSET);

    }
  }

  private boolean isDaylightTime() {
    if (yearMillis == 0) {
      computeFields();
    }
    return ((packedDate >> 29) & 1) != 0;
  }

  /**
   * Orders by milliseconds alone; an argument that is not an AbsTime makes the cast throw
   * ClassCastException.
   */
  public int compareTo(Object obj) {
    AbsTime value = (AbsTime) obj;
    if (millis < value.millis) {
      return -1;
    }
    if (millis == value.millis) {
      return 0;
    }
    return 1;
  }

  /**
   * Folds the high and low 32 bits of millis together, so values with equal millis but different
   * zones hash alike, matching equalsValue.
   */
  public int hashCode() {
    return (int) (millis ^ (millis >>> 32));
  }

  public final boolean equalsValue(ObixValue value) {
    if (value instanceof AbsTime) {
      return ((AbsTime) value).millis == millis;
    }
    return false;
  }

  /**
   * Set current value.
   */
  private void setValues(long value, TimeZone zone) {
   // Both caches must be zeroed here because computeFields ORs into them and the getters recompute
   // only when yearMillis is 0.
   millis = value;
   this.zone = zone;
   packedDate = 0;
   yearMillis = 0;
  }

  public final String getTypeName() {
    return "abstime";
  }

  /**
   * Compute year, month, day, hour, minute, second, millisecond, weekday and dst flag.
   */
  private final void computeFields() {
    // Builds a calendar in the stored zone so the fields reflect local wall-clock time at that
    // instant.
    final java.util.GregorianCalendar cal = new GregorianCalendar(zone);
    final Date d = new Date(millis);
    cal.setTime(d);

    // Compute year and millisecond.
    yearMillis |= (cal.get(Calendar.YEAR) & 0xffff) << 16;
    yearMillis |= cal.get(Calendar.MILLISECOND) & 0xffff;

    // Compute month, day of month, hour, minute, second.
    packedDate |= ((cal.get(Calendar.MONTH)+1)& 0xf)<<25;
    packedDate |= (cal.get(Calendar.DAY_OF_MONTH)& 0x1f)<<20;
    packedDate |= (cal.get(Calendar.HOUR_OF_DAY)& 0x1f)<<15;
    packedDate |= (cal.get(Calendar.MINUTE)& 0x3f)<<9;
    packedDate |= (cal.get(Calendar.SECOND)& 0x3f)<<3;

    // Compute other flags.
    packedDate |= (cal.get(Calendar.DAY_OF_WEEK) - 1) & 7;
    if (zone.inDaylightTime(d)) {
      packedDate |= 0x20000000; // flag bit 29 = daylight time
    }
  }

  /**
   * Formats the value as an ISO 8601 string.
   */
  public final String asString() {
    final StringBuffer buf = new StringBuffer(32);
    buf.append(getYear()).append('-');
    int m = getMonth();
    if (m < 10) {
      buf.append('0');
    }
    buf.append(m).append('-');
    int d = getDay();
    if (d < 10) {
      buf.append('0');
    }
    buf.append(d).append('T');
    d = getHour();
    if (d < 10) {
      buf.append('0');
    }
    buf.append(d).append(':');
    d = getMinute();
    if (d < 10) {
      buf.append('0');
    }
    buf.append(d).append(':');
    d = getSecond();
    if (d < 10) {
      buf.append('0');
    }
    buf.append(d).append('.');
    // Pads to three digits: 7 gets two zeros to give "007", 45 gets one to give "045".
    d = getMillisecond();
    if (d < 10) {
      buf.append('0');
    }
    if (d < 100) {
      buf.append('0');
    }
    buf.append(d);
    int diff = getZoneOffset(); // time zone offset
    if (diff == 0) {
      buf.append('Z');
    } else {
      // Worked example: diff -19800000 gives h = |-5| = 5 and minutes = |-1800000 / 60000| = 30,
      // printed as "-05:30".
      int h = Math.abs(diff / 3600000);
      d = Math.abs((diff % 3600000) / 60000);
      if (diff < 0) {
        buf.append('-');
      } else {
        buf.append('+');
      }
      if (h < 10) {
        buf.append('0');
      }
      buf.append(h);
      buf.append(':');
      if (d < 10) {
        buf.append('0');
      }
      buf.append(d);
    }
    return buf.toString();
  }

  /**
   * Creates a value from an ISO 8601 string.
   */
  public static AbsTime parse(final String val) throws Exception {
    final AbsTime v = new AbsTime();
    v.setFromText(val);
    return v;
}

  /**
   * Sets current value from an ISO 8601 string.
   */
  public final void setFromText(final String val) throws Exception {
    // Reads fixed positions for date and time, so every field before the fraction must be exactly
    // two digits (four for the year); characters are not checked to be digits, only the separators
    // are.
    char[] sval = val.toCharArray();

    try {
      int c = 0, year = (sval[c++] - '0') * 1000;
      year += (sval[c++] - '0') * 100;
      year += (sval[c++] - '0') * 10;
      year += sval[c++] - '0';
      if (sval[c++] != '-') {
        throw new Exception();
      }

      int month =  (sval[c++] - '0') * 10;
      month +=  (sval[c++] - '0');
      if (sval[c++] != '-') {
        throw new Exception();
      }

      int day =  (sval[c++] - '0') * 10;
      day +=  (sval[c++] - '0');
      if (sval[c++] != 'T') {
        throw new Exception();
      }

      int hour =  (sval[c++] - '0') * 10;
      hour +=  (sval[c++] - '0');
      if (sval[c++] != ':') {
        throw new Exception();
      }

      int minute =  (sval[c++] - '0') * 10;
      minute +=  (sval[c++] - '0');
      if (sval[c++] != ':') {
        throw new Exception();
      }

      int second =  (sval[c++] - '0') * 10;
      second +=  (sval[c++] - '0');

      int millis = 0;
      // Up to three fraction digits are used and any further digits are skipped: ".1234" gives 100
      // + 20 + 3 = 123, and ".5" gives 500.
      if (sval[c] == '.') {
        c++;
        millis =  (sval[c++] - '0') * 100;
        if ('0' <= sval[c] && sval[c] <= '9') {
          millis += (sval[c++] - '0') * 10;
        }
        if ('0' <= sval[c]&& sval[c] <= '9') {
          millis += (sval[c++] - '0');
        }
        while (c < sval.length && '0' <= sval[c]&& sval[c] <= '9') {
          c++;
        }
      }

      int offset = 0;
      // A zone designator is required after the seconds; its absence runs past the array and is
      // reported as invalid.
      char sign = sval[c++];
      switch (sign) {
        case 'Z':
          break; // no more parsing
        case '+':
        case '-':
          // Hours may have one or two digits and minutes are optional: "+05:30" gives 5 h 30 min =
          // 19800000, "+5" gives 18000000, "-05:30" gives -19800000.
          offset = sval[c++] - '0';
          if (c < sval.length && sval[c] != ':') {
            offset = offset * 10 + sval[c++] - '0';
          }
          int off = 0;
          if (c < sval.length) {
            if (sval[c++] != ':') {
              throw new Exception();
            }
            off = (sval[c++] - '0') * 10;
            off += (sval[c] - '0');
          }
          offset = offset * 3600000 + off * 60000;
          if (sign == '-') {
            offset *= -1;
          }
          break;
        default:
          throw new Exception();
      }
      // Month is shifted back to Calendar's 0-based form, and the fields are resolved against a
      // fixed-offset zone built from the parsed offset to obtain the instant.
      Calendar cal = new GregorianCalendar(year, month - 1, day, hour, minute, second);
      cal.set(Calendar.MILLISECOND, millis);
      cal.setTimeZone(new SimpleTimeZone(offset, "Offset"));
      // The parsed offset only fixes the instant; the zone passed on is the object's existing one,
      // so asString prints the time in that zone.
      this.setValues(cal.getTime().getTime(),zone);
    } catch (Exception e) {
      // Every failure inside the parse, including index overruns and the bare exceptions thrown
      // for wrong separators, surfaces as this single message carrying the input text.
      throw new Exception("Invalid abstime: " + val);
    }
  }

  /**
   * A new value starts at epoch 0 in the zone that was the JVM default when the class was loaded.
   */
  public AbsTime() {
    initDateFormat();
    setValues(0, defaultZone);
  }
}
