package velsato.tools.MelodyEdit;

import java.util.ArrayList;

/**
 * A plain list of collected entries.
 * 
 */
public final class NodeList extends ArrayList {

	/**
	 * Default serialVersionUID.
	 */
	private static final long serialVersionUID = 1L;

}
