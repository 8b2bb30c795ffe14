package velsato.tools.MelodyEdit;

/**
 * Provides a model, a handler, a name and a variable lookup.
 */
public interface ItemContext {

	/** Returns the model. */
	public ClassDecl getModel ();
	
	/** Sets the handler. */
	public void setHandler (ClassModel decl);
	
	/** Gets the name of this item. */
	public String getName ();
	
	/** Resolves the variable with the given name. */
	public String lookup (String variableName);

}
