package velsato.framework.widgets;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

/**
 * 
 * Displays graphical the type of a device and its name.
 * (Only subelements of a DeviceLister are to construct.)
 * 
 */
public class DevicePreviewer extends CLabel implements MouseListener{
	//list of listeners for selection events
	private Vector selectionListeners = new Vector();
	//selection state of this DevicePreviewer
	private boolean selectedState = false;
	private boolean m_selectable = true;
	
	/**
	 * Displays graphical the type of a device and its name.
	 * (Only subelements of a DeviceLister are to construct.)
	 * @param parent Control that contains this DevicePreviewer.
	 * @param style SWT style of this DevicePreviewer.
	 * @see velsato.framework.widgets.DeviceLister
	 */
	public DevicePreviewer(Composite parent, int style){
		super(parent, style);
		// Sets the initial unselected colors.
		this.setSelection(false);
		//define mouse listener
		this.addMouseListener(this);
		this.addFocusListener(
			new FocusAdapter(){
				// An unselectable item passes any focus it gains on to the next tab control.
				public final void focusGained(FocusEvent e){
					if (!m_selectable){
						traverse(SWT.TRAVERSE_TAB_NEXT);
					}
				}
			}
		);
	}
	
	/**
	 * Sets whether the DevicePreviewer is selectable or not.
	 * @param selectable true if DevicePreviewer is selectable.
	 */
  public void setSelectable(boolean selectable){
  	m_selectable = selectable;
  
    // Becoming selectable resets the item to the unselected colors.
    if (m_selectable)
      this.setSelection(false);
  	else{
  		//change selection state
    	selectedState = false;
    	//change colors
    	this.setBackground(getDisplay().getSystemColor(22));
    	this.setForeground(getDisplay().getSystemColor(21));
  	}
  	// A focused item that becomes unselectable hands focus on to the next control.
  	if (!m_selectable && isFocusControl())
  		traverse(SWT.TRAVERSE_TAB_NEXT);
  }
  
	/**
	 * Asks the DevicePreviewer to take focus.
	 * (Overridden from Control)
	 * @return true if focus assignment was successful
	 */
	public boolean forceFocus(){
		if(!m_selectable) return false;
		return super.forceFocus();
	}
	
	/**
	 * Adds a SelectionListener to this DevicePreviewer. The SelectionListener is notifed, whenever the selection 
	 * changes (or the default selection changes) of the DevicePreviewer is performed.
	 */
	public void addSelectionListener(SelectionListener listener){
		if(listener != null) selectionListeners.add(listener);
	}

	/**
	 * Removes a SelectionListener from this DevicePreviewer.
	 */
	public void removeSelectionListener(SelectionListener listener){
		if(listener != null) selectionListeners.remove(listener);		
	}

	/**
	 * Sets the selection state of DevicePreviewer.
	 * @param selected if true DevicePreviewer gets marked as selected.
	 */
	public void setSelection(boolean selected){
		// While not selectable, the call is ignored and both state and colors stay as they are.
		if(!m_selectable) return;
		//change selection state
		selectedState = selected;
		//change colors
		Display d = Display.getDefault();
		if(selected){
			// A gradient of two identical colors at 100 percent gives a solid selection fill.
			this.setBackground(new Color[]{
					d.getSystemColor(SWT.COLOR_LIST_SELECTION),
					d.getSystemColor(SWT.COLOR_LIST_SELECTION)
			}, new int[]{100});
	    this.setForeground(d.getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
			// Selecting takes keyboard focus, which lets the lister track arrow key traversal from
			// this item.
			this.forceFocus();
		}else{
	    this.setBackground(d.getSystemColor(SWT.COLOR_LIST_BACKGROUND));
	    this.setForeground(d.getSystemColor(SWT.COLOR_LIST_FOREGROUND));
		}
	}
	
	/**
	 * Gives the DevicePreviewer's selection state.
	 * @return true if DevicePreviewer is selected.
	 */
	public boolean getSelection(){
		return selectedState;
	}
	
	/**
	 * Informs registered SelectionListeners about state changes.
	 * @param event
	 */
	private void fireEvent(int event){
		// Listeners are notified most recently added first.
		for(int i=selectionListeners.size()-1; i>=0; i--){
			//retrieve listener
			SelectionListener listener = (SelectionListener)selectionListeners.get(i);
			//create an event
			Event e = new Event();
			e.type = event;
			e.display = Display.getDefault();
			e.widget = this;
  		if (e.time == 0)
  			e.time = (int)(System.currentTimeMillis() & 0xFFFFFFFFL);
  		//notify listener
  		SelectionEvent selectionEvent = new SelectionEvent(e);
  		if(event == SWT.Selection)
  			listener.widgetSelected(selectionEvent);
  		else if(event == SWT.DefaultSelection){
  			listener.widgetDefaultSelected(selectionEvent);
  		}
		}		
	}

	/**
	 * Does nothing. 
	 * (Overridden from MouseListener)
	 */
	public void mouseUp(MouseEvent e) {}

	/**
	 * Updates the selection state of this DevicePreviewer.
	 * (Overridden from MouseListener)
	 * @see DevicePreviewer#setSelection
	 */
	public void mouseDoubleClick(MouseEvent e) {
		if(!m_selectable) return;
		//set DevicePreviewer selected
		this.setSelection(true);
		//notify SelectionListeners
		fireEvent(SWT.DefaultSelection);
	}

	/**
	 * Toggles the selection state of this DevicePreviewer.
	 * (Overridden from MouseListener)
	 * @see DevicePreviewer#setSelection
	 */
	public void mouseDown(MouseEvent e) {
		// A click toggles the state, so clicking a selected item deselects it; listeners are
		// notified after the change.
		if(!m_selectable) return;
		//toggle DevicePreviewer selection
		this.setSelection(!this.getSelection());
		//notify SelectionListeners
		fireEvent(SWT.Selection);
	}
}
