package velsato.tools.PictureEdit;

/**
 * Base class for items with a name, description, help and icon. */
public abstract class NamedItem3 
{
  private NamedValue info;
  public abstract String getName() throws DeviceLookupException;
  public abstract String getDescription() throws DeviceLookupException;
  public abstract String getHelp() throws DeviceLookupException;
  public abstract String getIcon() throws DeviceLookupException;
  /**
   * The title comes from the info value, not from getName().
   */
  public final String getTitle()
  {
    return info.value;
  }
}
