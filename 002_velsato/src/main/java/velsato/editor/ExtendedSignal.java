/*
 * Marker interface that adds no members to ComponentDescriptor, only a separate type.
 */
package velsato.editor;

public interface ExtendedSignal extends ComponentDescriptor {
}
