package velsato.editor;

/**
 * Receives each tree item operation together with the item's parent and an operation type code.
 */
public interface EventHandler {
	
	/**
	 * Handles an event concerning a tree item.
	 * 
	 *  @param 	treeItem 		a AttributedNode instance
	 *  @param	parent			the parent of the tree item  
	 *  @param	operationType 	the type of the operation
	 */	
	void handle(AttributedNode treeItem, Object parent, int operationType);
}
