package velsato.util.xml.oldtools;

import java.util.Arrays;

import velsato.util.xml.XMLException;

public abstract class EnumConverter
{
  /**
   * enum_values and enum_names are parallel arrays; when values repeat, the first match wins.
   */
  public static String serializeEnum( int value,
                                      int[] enum_values,
                                      String[] enum_names )
    throws XMLException
  {
    // Search for a matching value in the enumeration.
    for ( int iCtr = 0; iCtr < enum_values.length; iCtr++ )
    {
      if ( value == enum_values[iCtr] )
      {
        return ( enum_names[iCtr] );
      }
    }
    throw new XMLException( "Target value \"" + value + "\" not found in enumeration" );
  }

  public static int deserializeEnum( String enum_value,
                                     int[] enum_values,
                                     String[] enum_names )
    throws XMLException
  {
    // Search for a matching value in the enumeration.
    // NOTE: This is a binary search, so the names must be sorted
    // case-insensitively.
    int idx = Arrays.binarySearch( enum_names, enum_value, String.CASE_INSENSITIVE_ORDER );
    // The index found among the sorted names selects the value at the same position, so
    // enum_values must follow the names' order.
    if ( idx >= 0 )
    {
      // return an initialized enumeration value
      return ( enum_values[idx] );
    }
    else
    {
      throw new XMLException( "Target value \"" + enum_value + "\" not found in enumeration" );
    }
  }
}
