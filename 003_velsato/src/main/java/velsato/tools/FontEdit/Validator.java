package velsato.tools.FontEdit;

/**
 * A validator which allows attaching custom checks.
 */
public interface Validator
{
	/**
	 * Validates an index event.
	 */
	public void visit(IndexEvent event) throws TypeException;
}
