package velsato.util.datatype;

/**
 * Interface for restrictions applied to data types.
 */
public interface IRestriction {

	/**
	 * Returns true, if the specified value is allowed by this restriction.
	 */
	public boolean check(Object value);

}
