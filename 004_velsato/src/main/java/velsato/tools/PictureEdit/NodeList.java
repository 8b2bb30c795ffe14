/*
 * Untyped ArrayList subclass that adds no behaviour of its own.
 */
package velsato.tools.PictureEdit;

import java.util.ArrayList;

public final class NodeList extends ArrayList {
	private static final long serialVersionUID = 1L;
}
