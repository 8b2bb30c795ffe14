package velsato.tools.PictureEdit;

/**
 * Named item.
 *  
 */
public interface NamedItem2
{
	/**
	 * Resolves a name for this item from a proposed name.
	 * @param nameProposal Candidate name.
	 * @return The modified name.
	 */
	String resolveName(String nameProposal);

	/**
	 * Reads the name of this item.
	 * 
	 * @return Name.
	 */
	String getName();

	/**
	 * Gives the palette in which this item resides.
	 * @return The palette.
	 */
	CompilationUnit getPalette();

	/**
	 * Sets a view for editing this item.
	 * @param view The view.
	 */
	void setView(JavaClassDeclaration view);
}
