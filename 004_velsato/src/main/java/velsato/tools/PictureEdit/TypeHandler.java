package velsato.tools.PictureEdit;

/**
 * Interface for model classes that deal with value conversion and data type
 * specific details.
 * 
 */
public interface TypeHandler extends Setting {

	/**
	 * Configures the type instance by defining a name and a label.
	 * 
	 * @param name
	 *            the technical indentifier of this type instance.
	 * @param label
	 *            the human-readable name of this option.
	 * @param flags
	 *            additional flags of this parameter.
	 */
	public void setup(String name, String label, int flags);

	/**
	 * Uses the given filter to gain the data of this type.
	 * 
	 * @param filter
	 *            the finder object which supplies the data.
	 * @throws RestrictionException
	 *             if the data cannot be read.
	 */
	public void read(Filter2 filter) throws RestrictionException;

	/**
	 * Turns text into a value of this type; throws ConversionException when the text cannot be
	 * parsed.
	 */
	public Object parseValue(String source) throws ConversionException;

	public ObjectCollection newCollection();

	/**
	 * createBinding builds a new name map; getBinding and setBinding read and replace the map in
	 * use.
	 */
	public ObjectNameMap createBinding();

	public ObjectNameMap getBinding();

	public void setBinding(ObjectNameMap binding);

}
