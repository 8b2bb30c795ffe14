package velsato.ide;

/**
 * The interface marking components being able to provide an attribute list.
 */
public interface SourceProvider {
	/**
	 * Returns the AttributeList of this provider.
	 */
	public AttributeList getData();
}
