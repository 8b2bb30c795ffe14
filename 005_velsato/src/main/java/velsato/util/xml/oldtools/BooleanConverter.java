/*
 * Converts booleans to and from "yes" and "no", throwing XMLException for any other text.
 */
package velsato.util.xml.oldtools;

import velsato.util.xml.XMLException;

public abstract class BooleanConverter
{
  public static String serializeYesNo( boolean value )
  {
    if ( value == true )
    {
      return "yes";
    }
    else
    {
      return "no";
    }
  }

  public static boolean deserializeYesNo( String value )
    throws XMLException
  {
    // Case is ignored, so "YES" parses as true; null matches neither and throws.
    if ( "yes".equalsIgnoreCase( value ))
    {
      return true;
    }
    else if ( "no".equalsIgnoreCase( value ))
    {
      return false;
    }
    throw new XMLException( "Only \"yes\" or \"no\" is allowed here" );
  }
}
