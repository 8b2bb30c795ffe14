/*
 * Status bar text item with the fixed id "message" and width 200.
 */
package velsato.framework.view;

public class MessageItem extends AbstractStatusItem {
	
	public static final String ID = "message";
	
	/**
	 * Constructs contribution item
	 */
	public MessageItem() {
		super(ID, 200);
	}
}
