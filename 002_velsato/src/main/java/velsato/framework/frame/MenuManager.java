package velsato.framework.frame;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * A menu manager for a (sub)menu with a text, an id and an optional image, given in that order.
 */
public class MenuManager extends org.eclipse.jface.action.MenuManager {

	public MenuManager(String text, String id) {
		super(text, id);
	}

	public MenuManager(String text, String id, ImageDescriptor image) {
		super(text, image, id);
	}
}
