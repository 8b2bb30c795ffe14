/*
 * A thin wrapper that stores string pairs in a private HashMap and offers no way to read them
 * back.
 */
package velsato.tools.PictureEdit;

import java.util.HashMap;

public final class StringMap 
{
  private HashMap entries;
  
  public StringMap()
  {
    super();
    entries = new HashMap();
  }
  public final void put(String key, String value)
  {
    entries.put(key, value);
  }
}
