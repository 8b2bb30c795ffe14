package velsato.tools.MelodyEdit;

/**
 * Reference data used in the connector data structure.
 */
public final class BindingRef
{
    /** The connector name. */
    public String name;
    /** The target being referred. */
    public String target;
    /** The connector reference (source) object. */
    public ConnectorSource source;
    /** The connector type. */
    public String type;

    /**
     * Create the data type from the source and set its target and name.
     * Returns null if there is no source or no data type.
     */
    public final DataType resolve()
    {
        if ( source == null ) {
            return null;
        }
        // Target and name are copied only onto a newly created type. With no source, or with no
        // type created, null is returned.
        DataType result = source.createDataType(null);
        if ( result != null ) {
            result.setTarget(target);
            result.setName(name);
        }
        return result;
    }

    /** Get the name of the source slot associated to this binding. */
    public final String getSourceName()
    {
        // Null when this binding has no source.
        if ( source == null ) {
            return null;
        }
        return source.name;
    }
}
