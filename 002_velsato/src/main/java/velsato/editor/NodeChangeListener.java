package velsato.editor;

/**
 * Told by PropertyHolder.fireChange of a change of a node below it, with the change code.
 */
public interface NodeChangeListener {
	void nodeChanged (AttributedNode node, int changeCode);
}
