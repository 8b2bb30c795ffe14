package velsato.editor;

/**
 * Session listener that provides a descriptor registry.
 */
public interface SoapConnector extends SessionListener {

	/**
	 * Returns the descriptor registry of this object.
	 * 
	 * @return The descriptor registry.
	 */
	public SoapDataRegistry getDescriptor();
}
