package velsato.tools.PictureEdit;

/**
 * This is the default editor.
 *
 */
public class DefaultEditor extends BooleanDataType implements TypeHandler
{
	/**
	 * Returns <code>null</code>.
	 */
	public final ObjectCollection newCollection()
	{
		// This editor offers no collection, so callers always get null.
		return null;
	}
}
