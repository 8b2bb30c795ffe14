package velsato.tools.MelodyEdit;

/**
 * This interface is used by the XML table editor to convert
 * the user input and to create an empty or default table.
 */
public interface XmlEditorContext extends DataType {

    /**
     * Get the root item list.
     *
     * @see ItemList
     */
    public ItemList getRoot();

    /**
     * Create an object of this type from a String instance.
     *
     * @param s The String to be converted.
     *
     * @return The converted object.
     *
     * @throws ValueException if the string cannot be converted
     */
    public Object fromString(String s) throws ValueException;


    /**
     * Initialize this object.
     *
     * @param name
     *        Name of the table
     *
     * @param document
     *        Name of the document
     *
     * @param restriction
     *        Restriction for this table
     */
    public void init(String name, String document, int restriction);


    /**
     * Load the given number set.
     * @param set The number set.
     * @throws UnsupportedRestrictionException if the set cannot be loaded
     */
    public void load(NumberSet set) throws UnsupportedRestrictionException;


    /**
     * Attach an alias table.
     * @param alias The alias table.
     */
    public void attach(AliasTable alias);


    /**
     * Factory method to create the AliasTable used as builder.
     * @return The new builder.
     */
    public AliasTable createBuilder();


    /**
     * Used by the table editor to create a new table.
     *
     * @return The new table.
     */
    public AliasTable createEmpty();
    
}
