/*
 * Callback that receives an attributed node together with its index.
 */
package velsato.editor;

public interface ItemVisitor {
	void visit (AttributedNode node, int index);
}
