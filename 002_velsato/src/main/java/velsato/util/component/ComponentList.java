package velsato.util.component;

import java.util.ArrayList;

/**
 * ComponentList -Componentenliste
 * 
 * 
 */
public class ComponentList extends ArrayList { 

	/**
	 *  UID.
	 */
	private static final long serialVersionUID = -1418785326755861798L;

}
