/*
 * Event whose source is the AttributedNode that changed, read back through getSource().
 */
package velsato.editor;

import java.util.EventObject;

public final class NodeChangeEvent extends EventObject {

	public NodeChangeEvent(AttributedNode source, int changeCode) {

		super(source);
	}
	
	private static final long serialVersionUID = 1;

}// NodeChangeEvent
