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
   * The title is the subclass's own, not getName().
   */
  public abstract String getTitle() throws DeviceException;
}
