package velsato.tools.PictureEdit;

/** 
 * An object that holds a setting's label, description and value. */
public interface Setting
{
  public String getLabel();
  public void setLabel(String newName);
  public String getDescription();
  public void setDescription(String newInfo);
  public Object toInternal(Object object);
  /**
   * Both value accessors may throw when the value cannot be converted.
   */
  public void setValue(Object value) throws ConversionException;
  public Object getValue() throws ConversionException;
}
