package velsato.tools.PictureEdit;

import velsato.editor.DeviceException;

/**
 * Base class for items with a name, description, help and icon. */
public abstract class Device 
{
  private NamedValue info;
  public abstract String getName() throws DeviceException;
  public abstract String getDescription() throws DeviceException;
  public abstract String getHelp() throws DeviceException;
  public abstract String getIcon() throws DeviceException;
  /**
   * The title comes from the info value, not from getName().
   */
  public final String getTitle()
  {
    return info.value;
  }
}
