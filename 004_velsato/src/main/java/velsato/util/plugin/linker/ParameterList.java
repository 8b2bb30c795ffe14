package velsato.util.plugin.linker;

import velsato.tools.PictureEdit.PropertyNode;

/**
 * Liste mit Parametern
 */
public class ParameterList extends PropertyNode {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Both fields are public and never set here; getName and getID return null until they are
	 * assigned.
	 */
	public String m_name;

	public String m_ID;

	/**
	 * Liefert den Namen zurück
	 */
	@Override
	public String getName() {
		return m_name;
	}

	/**
	 * Liefert die ID zurück
	 * 
	 * @return String
	 */
	public String getID() {
		return m_ID;
	}
}
