/*
 * An event object whose source is the AttributedNode given to its constructor.
 */
package velsato.editor;

import java.util.EventObject;

public final class ControlEvent2 extends EventObject {

	public ControlEvent2(AttributedNode source, int newOffsetIndex) {

		super(source);
	}
	
	private static final long serialVersionUID = 1;

}// ControlEvent2
