/*
 * A LongDataType whose new collections come from the inherited enum restriction.
 */
package velsato.tools.PictureEdit;

public class EditablePicture extends LongDataType implements TypeHandler
{
	public final ObjectCollection newCollection()
	{
		return super.createEnumRestriction();
	}
}
