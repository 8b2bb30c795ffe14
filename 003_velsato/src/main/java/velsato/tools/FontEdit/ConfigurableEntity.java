/*
 * Marker interface that adds no members to NamedContainer; everything comes from that parent.
 */
package velsato.tools.FontEdit;

public interface ConfigurableEntity extends NamedContainer
{
}
