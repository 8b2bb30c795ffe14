package velsato.tools.FontEdit;

import velsato.util.display.ImageStream;

/**
 * This field value editor does not allow editing of the value
 * it is used for.
 */
public class ReadOnlyValue extends FieldValue
{
	/**
	 * Ignores every change of the value.
	 */
	@Override
	public void setValue(Object value)
  {    
  }

    /**
     * Editor with only a code string.
     */
    public ReadOnlyValue(String unmarshal)
    {
        // All constructors pass their arguments unchanged to FieldValue.
        super(unmarshal);
    }
 
    /**
     * Editor with three strings.
     */
    public ReadOnlyValue(String unmarshal, String label, String description)
    {
        super(unmarshal, label, description);
    }
    
    /**
     * Editor with two strings and an icon.
     */
    public ReadOnlyValue(String unmarshal, int icon, String label)
    {
        super(unmarshal, icon, label);
    }
    
    /**
     * Editor object with three strings and an icon.
     */
    public ReadOnlyValue(String unmarshal, int icon, String label, String description)
    {
        super(unmarshal, icon, label, description);
    }
    
    /**
     * Editor object with two strings, an icon and an image.
     */
    public ReadOnlyValue(String unmarshal, int icon, String label, ImageStream image)
    {
        super(unmarshal, icon, label, image);
    }
}
