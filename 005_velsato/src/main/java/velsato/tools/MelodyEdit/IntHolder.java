/*
 * Mutable holder for a single int in its public value field.
 */
package velsato.tools.MelodyEdit;

public
class IntHolder
{
	
	public int value;

}
