/*
 * Reads and writes the IDE's start path and window geometry through one shared properties object
 * created at class load. Each getter falls back to a fixed default when its key is absent.
 */
package velsato.ide;

import velsato.util.properties.IProperties;

/**
 * Static access to the persisted IDE path and window bounds, all stored under "velsato.ide".
 */
public final class IdeSettings
{
  private static IProperties properties = 
    new DeveloperSettings("velsato.ide", false);

  public static IProperties getProperties()
  {
    return properties;
  }
  
  public static String getPath()
  {
    String dir =
      properties.get("ide.main.path", null);
    
    if (dir == null)
    {
      // With no stored path, the JVM's working directory is returned but not written back, so this
      // fallback repeats until setPath is called.
      dir = System.getProperty("user.dir");
    }
    return dir;
  }
  
  public static void setPath(String value)
  {
    properties.put("ide.main.path", value);
  }
  
  public static int getWidth()
  {
    return properties.getInt("ide.width", 640);
  }

  
  public static int getHeight()
  {
    return properties.getInt("ide.height", 480);
  }

  public static int getX()
  {
    // The default for both coordinates is -1 when no position has been stored.
    return properties.getInt("ide.x", -1);
  }
  
  public static int getY()
  {
    return properties.getInt("ide.y", -1);
  }
  
  public static void setWidth(int value)
  {
     properties.putInt("ide.width", value);
  }
  
  
  public static void setHeight(int value)
  {
    properties.putInt("ide.height", value);
  }

  
  public static void setX(int value)
  {
    properties.putInt("ide.x", value);
  }  
  
  public static void setY(int value)
  {
    properties.putInt("ide.y", value);
  }

}
