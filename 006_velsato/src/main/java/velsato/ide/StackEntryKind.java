/*
 * Enumerates the kinds of stack entries.
 */
package velsato.ide;

public enum StackEntryKind 
{
	CLAZZ,
	ARRAY, 
	NULL,
	LOCAL,
	RETURN,
	SUBROUTINE;
	
}
