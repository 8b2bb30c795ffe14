package velsato.tools.FontEdit;

/**
 * Editor exception type without additional state.
 */
public class EditorException
	extends EditorBase
{
	/**
	 * An explicit version id, so the serialized form does not rely on a computed default.
	 */
	private static final long serialVersionUID = 1L;
}
