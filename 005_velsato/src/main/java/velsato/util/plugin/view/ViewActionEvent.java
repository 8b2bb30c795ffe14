/*
 * An event that carries an int type for a change in an action's state.
 */
package velsato.util.plugin.view;

import java.util.EventObject;

public class ViewActionEvent extends EventObject
{
	private static final long serialVersionUID = -7188740827254542732L;
	
	/**
	 * The types are distinct bits 1, 2, 4, 8 and 16, so they can be combined with bitwise OR.
	 */
	public static final int TYPE_ACTION_ENABLED = 1;
	public static final int TYPE_ACTION_DISABLED = 1 << 1;
	
	public static final int TYPE_ACTION_SELECTED = 1 << 2;
	public static final int TYPE_ACTION_DESELECTED = 1 << 3;
	
	public static final int TYPE_ACTION_CHANGED = 1 << 4;
	
	private int m_type;
	
	public ViewActionEvent(Object source,int type)
	{
		super(source);
		
		m_type = type;
	}
	
	public int getType()
	{
		return m_type;
	}
}
