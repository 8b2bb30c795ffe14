package velsato.util.xml.oldtools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import velsato.util.xml.XMLException;

public abstract class DateTimeConverter
{
  /**
   * This method returns an appropriate pattern to decode the given string.
   *
   * @param  value  The string to decode into a date.
   * @return        The pattern to use to parse the string.
   */
  private static String getDatePattern( String value )
  {
    String pattern = null;
    // The pattern is chosen by length alone: 8 is a date, 12 adds hours and minutes, 14 adds
    // seconds, and 17 and 19 add a five-character zone such as "+0100".
    switch ( value.length())
    {
      case 8:
        pattern = "yyyyMMdd";
        break;
      case 12:
        pattern = "yyyyMMddHHmm";
        break;
      case 14:
        pattern = "yyyyMMddHHmmss";
        break;
      case 17:
        pattern = "yyyyMMddHHmmZZZZZ";
        break;
      case 19:
        pattern = "yyyyMMddHHmmssZZZZZ";
        break;
    }
    // Any other length gives null, which deserializeDateTime turns into an XMLException.
    return ( pattern );
  }

  /**
   * Serializes a dateTime in the format yyyyMMddHHmm from a raw time value.
   *
   * @param  dateTime  A long representing the number of milliseconds since the
   *      Epoch (00:00:00 GMT, January 1, 1970)
   * @return           An encoded string.
   */
  public static String serializeDateTime( long dateTime )
    throws XMLException
  {
    // Output is always 12 characters in the JVM default time zone, so it parses back through the
    // 12-length pattern to the same minute, with seconds dropped.
    String format = "yyyyMMddHHmm";
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat( format );
    return ( simpleDateFormat.format( new Date( dateTime )));
  }

  /**
   * Serializes a dateTime in the format yyyyMMddHHmm from a Date.
   *
   * @param  postedDate  A Date to format
   * @return             An encoded string.
   */
  public static String serializeDateTime( Date postedDate )
    throws XMLException
  {
    String format = "yyyyMMddHHmm";

    SimpleDateFormat simpleDateFormat = new SimpleDateFormat( format );
    return ( simpleDateFormat.format( postedDate ));
  }

  /**
   * A conversion routine simplifying the decoding process of dates coming from
   * XML charData streams according to a format specification. Returns a long
   * containing the time value as the number of milliseconds since the Epoch.
   *
   * @param  dateString  String containing encoded date/time data
   * @return             long containing decoded date/time.
   * @throws  XMLException     If a parsing exception occurs caused by an
   *      invalid format
   */
  public static long deserializeDateTime( String dateString )
    throws XMLException
  {
    // Check for a null string.
    if ( dateString == null )
    {
      // Null maps to 0, the epoch, instead of an exception.
      return 0;
    }
    // Get the pattern.
    String pattern = getDatePattern( dateString );
    // Parse the pattern if it was not null.
    long parsedDate = 0;
    if ( pattern == null )
    {
      throw new XMLException( "Invalid date format." );
    }
    else
    {
      try
      {
        // A new SimpleDateFormat per call, since instances are not thread-safe; patterns without a
        // zone are read in the JVM default time zone.
        parsedDate = ( new SimpleDateFormat( pattern )).parse( dateString ).getTime();
      }
      catch ( ParseException e )
      {
        throw new XMLException( "Invalid date format." );
      }
    }
    return parsedDate;
  }
}
