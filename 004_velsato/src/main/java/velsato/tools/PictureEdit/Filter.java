package velsato.tools.PictureEdit;

/**
 * A simple filter based on a single boolean criterion.
 * 
 */
public interface Filter {
	/**
	 * Evaluates the criterion.
	 * 
	 * @param model
	 *            the model to judge
	 * @return <code>true</code> if the model satisfies the criterion.
	 */
	public boolean accept(ValueHolder model);
}
