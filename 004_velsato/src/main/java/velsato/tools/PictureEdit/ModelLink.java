package velsato.tools.PictureEdit;

/**
 * This class represents a named link to a model item.
 *
 */
public final class ModelLink
{
	public ModelLink() { };

	/**
	 * Returned <code>Setting</code> (null if none).
	 */
	public final Setting createLink()
	{
		if (source == null)
			return null;
		
		Setting setting = source.resolve(null);
		if (setting != null)
		{
			// The setter becomes the label and the name becomes the description; the description
			// field is not used here.
			setting.setLabel(setter);
			setting.setDescription(name);
		}
		return setting;
	}

	/**
	 * Returned source path.
	 */
	public final String getSourceName()
	{
		return (source == null) ? null : source.path;
	}
	
	public String name;
	public String description;
	public String setter;
	public LazyReference2 source;
}
