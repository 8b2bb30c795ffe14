/*
 * One-method callback that checks a Restriction and reports failure by throwing ValueException.
 */
package velsato.tools.MelodyEdit;

 
public interface RestrictionVisitor
{
	public void validate(Restriction restriction) throws ValueException;
}
