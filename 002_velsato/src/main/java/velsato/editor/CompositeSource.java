package velsato.editor;

/**
 * Combines three interfaces into one type and adds no members of its own.
 */
public interface CompositeSource extends NodeGroup, NodeChangeListener, EventHandler
{

}
