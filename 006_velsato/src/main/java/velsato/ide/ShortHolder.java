/*
 * A mutable holder for one short, starting at -1.
 */
package velsato.ide;

public final class ShortHolder
{

	public short value = -1;

}
