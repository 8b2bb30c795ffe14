/*
 * Declares an empty interface that has no methods or constants.
 */
package velsato.tools.MelodyEdit;

public interface Visitable
{
}
