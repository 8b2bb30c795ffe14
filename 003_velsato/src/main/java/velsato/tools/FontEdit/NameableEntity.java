/*
 * Marker interface with no members of its own; it extends Describable unchanged.
 */
package velsato.tools.FontEdit;

public interface NameableEntity extends Describable
{
}
