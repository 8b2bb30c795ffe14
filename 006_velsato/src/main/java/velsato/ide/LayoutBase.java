/*
 * An abstract subclass that adds only a public no-argument constructor.
 */
package velsato.ide;

public abstract class LayoutBase extends AbstractProjectException
{
	public LayoutBase() { }
}
