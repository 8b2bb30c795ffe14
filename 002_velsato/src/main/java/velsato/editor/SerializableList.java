/*
 * An ArrayList subtype that adds a fixed serialVersionUID.
 */
package velsato.editor;

import java.util.ArrayList;

public final class SerializableList extends ArrayList {

	private static final long serialVersionUID = 1L;

}
