package velsato.tools.PictureEdit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/** 
 * <b>Toggle Item Group.</b>
 * <P>
 * <b>Details:</b><br>
 * Modifies the state (selection) of grouped items.<br> 
 * When one item of the group fires an action, all other items are deselected.
 * 
 */
public final class ToggleGroupListener implements ActionListener
{
    /** 
     * Constructs a toggle group with the single selection flag cleared. 
     */
    public ToggleGroupListener() 
    { 
        this(false); 
    }

    /** 
     * Constructs a toggle group.
     * 
     * @param singleSelection -- initial value of the single selection flag.
     */
    private ToggleGroupListener(boolean singleSelection) 
    {
    	items = new Vector();
        singleSelect = singleSelection; 
    }

    /**
     * Adds component <code>to</code> the group.
     * 
     * @param to -- target.
     */
    public final void addTarget(ToggleItem to)
    {
    	// Duplicates are not checked; a target added twice is updated twice.
    	items.add(to);
    }

    /*--- ActionListener Interface Implementation ---*/ 
    /** Handles action performed on specified <code>ActionEvent</code>.
    
     * @param e -- <code>ActionEvent</code>
     */
    public final void actionPerformed(ActionEvent e)
    {
    	Object obj = e.getSource();
    	int id = e.getID();
        // Only ID 1 from a ToggleItem source is handled. Every other member is updated with
        // (false, false), and the source keeps its state.
        if (obj instanceof ToggleItem && id == 1)
        {
        	int i = 0;
        	while (i < items.size())
        	{
        		Object tmp = items.get(i);
        		// Members are compared with equals; if the source is not in the group, every
        		// member is updated.
        		if (!obj.equals(tmp))
        			((ToggleItem)tmp).update(false, false);
        		
        		i++;
        	}
        }
    }

    /* --- Data --- */
    public boolean singleSelect = false;
    private Vector items;
}
