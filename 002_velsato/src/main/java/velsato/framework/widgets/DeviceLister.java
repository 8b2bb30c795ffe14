package velsato.framework.widgets;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import velsato.editor.DirectoryConfig;
import velsato.editor.VelsaToException2;
import velsato.util.display.ImageStream;
import velsato.util.display.swt.ImageFactory;
import velsato.util.profile.Profile;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

/**
 * 
 * Displays VelsaTo compatible devices.
 * 
 */
public class DeviceLister extends ScrolledComposite {
	//Images and Strings
	public ImageLoader m_imageLoader = ImageLoaderFactory.getImageLoader("velsato.util.display.swt");
	public ResourceBundle m_resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.util.display.swt");
	//list of listeners for selection events
	private Vector selectionListeners = new Vector();
	//Special Constants
	private static final int SPACE = 0; //free space in ScrolledComposite (in pixels)
	//private Constants
	private Composite m_mainContainer; //holds the individual DevicePreviewers
	//selection
	private int m_selectionStyle = SWT.SINGLE; //single or multiple selection enabled
	private List m_selection = new ArrayList(); //list of currently selected items
	//listeners
	private TraverseListener m_traverseAction; //event for up and down keys
	private SelectionListener m_selectionAction; //event for mouse clicks and return key
	//file data
	private Image m_emptyImage = ImageFactory.createDefaultImage(32, 32); //displayed for unknown icon file
	private HashMap m_iconCache = new HashMap(); //keep the loaded icon images					
	private Font m_bigFont;
	private boolean m_showOnlyCustomName = false;
	private int m_customNames;

	/**
	 * Displays VelsaTo compatible devices.
	 * @param parent Control that contains this DeviceLister.
	 * @param style SWT style of this DeviceLister <i>(either SWT.SINGLE or SWT.MULTI)</i>.
	 */
	public DeviceLister(Composite parent, int style){
		super(parent, style | SWT.V_SCROLL | SWT.H_SCROLL);
		
		//Construct this DeviceLister
		m_mainContainer = new Composite(this, SWT.NONE);
		this.setContent(m_mainContainer);
		this.setExpandHorizontal(true); //display items horizontally extended
		this.setAlwaysShowScrollBars(true); //always display scrollbar
		GridLayout layout = new GridLayout(1, true);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = SPACE;
		m_mainContainer.setLayout(layout);
		//set selection style
		m_selectionStyle = style & (SWT.SINGLE | SWT.MULTI);
		//define listeners
		m_traverseAction = new TraverseListener(){
			public void keyTraversed(TraverseEvent e){
				Object o = e.getSource();
		    	// Only traversal coming from a DevicePreviewer child is handled.
		    	if(o instanceof DevicePreviewer){
		    		DevicePreviewer source = (DevicePreviewer) o;
			    	int detail = e.detail;
			    	Control[] children = m_mainContainer.getChildren(); //get all children
			    	if(detail == SWT.TRAVERSE_ARROW_NEXT){
			    		for(int i = 0; i < children.length; i++){ //find location of source
			    			if(children[i] == source){
			    				// At the first or last item the selection stays as it is, but a
			    				// Selection event is still fired.
			    				if(i < children.length - 1){ //check for child next to source
				    				//Deselect all selected items
				    				for(int j = m_selection.size() - 1; j >= 0; j--)
				    					((DevicePreviewer)m_selection.get(j)).setSelection(false);
				    				m_selection.clear();
				    				//select new item
				    				DevicePreviewer test = (DevicePreviewer)children[i+1];
									// Selecting the previewer also forces focus onto it, so the
									// next arrow key event comes from this item.
									test.setSelection(true);
					    			m_selection.add(test);
				    				//check visibility
				    				if(!isItemVisible(test)){
				    					scrollToBottom(test);
				    				}
			    				}
				    			fireEvent(SWT.Selection);
				    			return;
			    			}
			    		}
			    	}else if(detail == SWT.TRAVERSE_ARROW_PREVIOUS){
			    		for(int i = children.length - 1; i >= 0; i--){ //find location of source
			    			if(children[i] == source){
			    				if(i > 0){ //check for child previous to source
		    						//Deselect all selected items
				    				for(int j = m_selection.size() - 1; j >= 0; j--)
				    					((DevicePreviewer)m_selection.get(j)).setSelection(false);
				    				m_selection.clear();
				    				//select new item
				    				DevicePreviewer test = (DevicePreviewer)children[i-1];
									test.setSelection(true);
					    			m_selection.add(test);
				    				//check visibility
				    				if(!isItemVisible(test)){
				    					scrollToTop(test);
				    				}
			    				}
				    			fireEvent(SWT.Selection);
				    			return;
			    			}
			    		}
			    	}
		    	}
			}
		};
		m_selectionAction = new SelectionListener(){
			public void widgetSelected(SelectionEvent e){
				DevicePreviewer source = (DevicePreviewer)e.getSource();
				// SINGLE is checked first, so it wins when both bits are set; with neither bit
				// set, clicks change nothing here and fire no event.
				if((m_selectionStyle & SWT.SINGLE) == SWT.SINGLE){
					// The previewer toggled its own state in mouseDown before notifying, so this
					// is the state after the click.
					if(source.getSelection()){
						//check if already selected
						if(m_selection.contains(source)) return;
						//deselect all selected items
						if(m_selection.size() > 0){
							((DevicePreviewer)m_selection.get(0)).setSelection(false);
							m_selection.clear();
						}
						//select source
						m_selection.add(source);
					}else{
						//deselect
						m_selection.clear();
					}
					fireEvent(SWT.Selection);
				}else if((m_selectionStyle & SWT.MULTI) == SWT.MULTI){
					if(source.getSelection()){
						//check if already selected
						if(m_selection.contains(source)) return;
						//select source
						m_selection.add(source);
					}else{
						//deselect
						m_selection.remove(source);
					}
					fireEvent(SWT.Selection);
				}
			}

			// A default selection replaces the whole selection even in MULTI mode; if the source
			// is already selected, it returns without firing DefaultSelection.
			public void widgetDefaultSelected(SelectionEvent e){
				DevicePreviewer source = (DevicePreviewer)e.getSource();
				//check if already selected
				if(m_selection.contains(source)) return;
				//deselect all items
				for(int i = m_selection.size() - 1; i >= 0; i--)
					((DevicePreviewer)m_selection.get(i)).setSelection(false);
				m_selection.clear();
				//select source
				m_selection.add(source);
				fireEvent(SWT.DefaultSelection);
			}
		};
		//define listener
		parent.addDisposeListener(
			    new DisposeListener(){
			    	public final void widgetDisposed(DisposeEvent e){
			    		dispose();
			    	}
			    }
			);
		
		// The big font is the system font in bold, 3 points larger; for example 9 pt becomes 12
		// pt. It is owned here and released in dispose().
		Font f = getDisplay().getSystemFont();
		FontData fD = f.getFontData()[0];
		fD.setStyle(SWT.BOLD);
		fD.setHeight(fD.getHeight() + 3);
		m_bigFont = new Font(getDisplay(), fD);
	}

	/**
	 * Frees system resources.
	 * (Overridden from Composite)
	 */
	public void dispose(){
		// The cached icons are shared between previewers, so they are released only here, after
		// the children that show them are gone.
		super.dispose();

		//dispose the loaded images
		Iterator it = m_iconCache.values().iterator();
		while(it.hasNext()){
			Image i = (Image)it.next();
			if(i != null && !i.isDisposed()){
				i.dispose();
			}
		}
		//dispose default image
		if(m_emptyImage != null && !m_emptyImage.isDisposed())
			m_emptyImage.dispose();
		if(m_bigFont != null && !m_bigFont.isDisposed())
			m_bigFont.dispose();
	}
	
	/**
	 * Removes all devices from DeviceLister.
	 */
	public void clear(){
		// Calls after disposal are ignored.
		if(isDisposed()) return;
		//clear the composite
		Control[] children = m_mainContainer.getChildren();
		for(int i = 0; i < children.length; i++){
			children[i].dispose();
		}
		//update size of DeviceLister
		this.layout();
	}

	/**
	 * Adds a SelectionListener to this DeviceLister. The SelectionListener is notifed, whenever the selection 
	 * changes (single click at a device) or the default selection changes (double click at a device).
	 */
	public void addSelectionListener(SelectionListener listener){
		// Null is ignored; a listener added twice is notified twice.
		if(listener != null) selectionListeners.add(listener);
	}

	/**
	 * Removes a SelectionListener from this DeviceLister.
	 */
	public void removeSelectionListener(SelectionListener listener){
		if(listener != null) selectionListeners.remove(listener);		
	}

	/**
	 * Wraps the given Profile in a DevicePreviewer.
	 * @param profile
	 * @param s 
	 * @param visible
	 * @throws VelsaToException2 
	 * @see velsato.framework.widgets.DeviceLister#addDevice
	 */
	private void addDevice(Profile profile, String s, boolean visible) throws VelsaToException2{
		//if profile is valid
		if(profile != null){
			//get the profile's location string
			String location = profile.getLocationString();
			//create DevicePreviewer
			DevicePreviewer device = new DevicePreviewer(m_mainContainer, SWT.SHADOW_IN);
			//get icon stream
			ImageStream stream = profile.getIcon();
			//create and display image
			if(stream != null){
				// The cache key is the stream name, so all profiles whose icon streams share a
				// name reuse the first image loaded.
				String name = stream.getName();
				try{
					Image image = (Image) m_iconCache.get(name);
					// A cached image that has since been disposed is loaded again and replaces the
					// entry.
					if(image == null || image.isDisposed()){
						image = m_imageLoader.getImage(stream, 32, 32);
						// A null result is not cached, so the next profile with this stream name
						// tries loading again; the previewer then gets no image rather than
						// m_emptyImage.
						if(image != null){
							m_iconCache.put(name, image);
						}
					}
					//set image
					device.setImage(image);
				}catch(Exception e){
					//if loading fails, give it default image
					device.setImage(m_emptyImage);
				}
			}else{
				//if file null, give it default image
				device.setImage(m_emptyImage);
			}
			//set profile name as text
			String customName = profile.getCustomName();
			// The count only grows: clear() and setDevices() leave it as it is.
			if (customName != null && customName.length() > 0)
				m_customNames++;
			String text;
			if (location == null)
			  text = profile.toString();
			else
			  text = profile.toString() + "\n" + location;
			
			// Text and custom name are kept as widget data so setLabelInscription can rebuild the
			// label whenever the display mode changes.
			device.setData("text", text);
			device.setData("name", customName);
			setLabelInscription(device);
			//holds a reference to the profile
			device.setData(profile);
			//eventually set layout
			device.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			//add listeners
			device.addTraverseListener(m_traverseAction);
			device.addSelectionListener(m_selectionAction);
			//approximate the scrollbar increment
			this.getVerticalBar().setIncrement(device.computeSize(SWT.DEFAULT, SWT.DEFAULT).y + SPACE);
		}
		//resize if requested
		if(visible){
			//set this DeviceLister's size
			Point size = m_mainContainer.computeSize(-1, -1);
			// The scrolled content is not sized automatically; its size must be set explicitly
			// after each change in the children.
			m_mainContainer.setSize(size);
			//limit the minimum width to the content width
			this.setMinWidth(size.x);
		}
	}
	
	public boolean hasCustomNames() {
		return m_customNames > 0;
	}
	
	public void setShowCustomNames(boolean showOnlyCustomName)	{
	  m_showOnlyCustomName = showOnlyCustomName;
	  
	  if (m_mainContainer != null && !m_mainContainer.isDisposed()) {
	  	for (Control child : m_mainContainer.getChildren()) {
	  		if (child instanceof DevicePreviewer)
	  		  setLabelInscription((DevicePreviewer)child);
	  	}
	  }
	}
	
	private void setLabelInscription(DevicePreviewer dev) {
		String text = (String)dev.getData("text");
		String name;
		// With a custom name, the label shows either the name alone in the big font with the full
		// text as tooltip, or the name in quotes before the text; for example name A and text T
		// give "A" T.
		if (( name = (String)dev.getData("name")) != null && name.length() > 0) {
		  if (m_showOnlyCustomName)	{			  	
		    dev.setText(name);
		    dev.setToolTipText(text);
		    dev.setFont(m_bigFont);
		  }else{
		    dev.setText("\"" + name + "\" " + text);
		    dev.setToolTipText("");
		    // A null font returns the label to its default font.
		    dev.setFont(null);
		  }
		}else{
			dev.setText(text);
			dev.setToolTipText("");
			dev.setFont(null);
		}
	}

	/**
	 * Wraps the given Profile in a DevicePreviewer.
	 * @param profile
	 * @throws VelsaToException2 
	 * @see velsato.framework.widgets.DeviceLister#addDevice
	 */
	public void addDevice(Profile profile) throws VelsaToException2{
		//create file path string
		String s = DirectoryConfig.getDirectory("icon");
    	if(!s.endsWith(File.separator)) s += File.separator;
		addDevice(profile, s, true);
	}

	/**
	 * Resets all devices contained in DeviceLister.
	 * @param profiles List of profiles that are to print onto DeviceLister.
	 * @throws VelsaToException2 
	 * @see velsato.framework.widgets.DeviceLister#setDevices
	 */
	public void setDevices(List profiles) throws VelsaToException2{
		//create file path string
		String s = DirectoryConfig.getDirectory("icon");
    	if(!s.endsWith(File.separator)) s += File.separator;

		//update profile list		
		m_selection.clear(); //reset selection
		
		//clear the composite
		Control[] children = m_mainContainer.getChildren();
		// The selection list was cleared above, so it never holds disposed previewers; no
		// selection event is fired.
		for(int i = 0; i < children.length; i++){
			children[i].dispose();
		}
		
		//add all profiles
		for(int i = 0; profiles != null && i < profiles.size(); i++){
			// Sizing is skipped for each device and done once after the loop.
			addDevice((Profile)profiles.get(i), s, false);
		}
		
		//set this DeviceLister's size
		Point size = m_mainContainer.computeSize(-1, -1);
		m_mainContainer.setSize(size);
		//limit the minimum width to the content width
		this.setMinWidth(size.x);
	}
	
	/**
	 * Sets the selection of the DeviceLister.
	 * @param profiles the profiles of the devices that are to select.
	 */
	public void setSelection(List profiles){
		//deselect all currently selected items
		for(int i = m_selection.size() - 1; i >= 0; i--){
			//deselect item
			((DevicePreviewer)m_selection.get(i)).setSelection(false);
			// Removing by index is safe because the loop walks backwards.
			m_selection.remove(i); //and remove it also from the list of selections
		}
		// A null or empty list only clears the selection; setSelection never fires events.
		if(profiles == null || profiles.isEmpty()) return;
		//search for first item to select
		DevicePreviewer item;
		Rectangle rect = null;
		Iterator it = profiles.iterator();
		Profile p;
		while(it.hasNext()){
			p = (Profile)it.next();
			// Profiles without a matching previewer are skipped; in SINGLE mode only the first
			// match is selected.
			item = findItem(p);
			if(item == null) continue; //couldn't find corresponding item
			item.setSelection(true); //select item
			Rectangle r = item.getBounds(); //x, y (top left), width, height (bounds)
			// rect grows to the union of the bounds of all selected items.
			if(rect == null) rect = new Rectangle(r.x, r.y, r.width, r.height); //get bounds of selected items
			else rect.add(r); //add new bounds
			m_selection.add(item); //add to item list
			//if only single selection is enabled, we don't need to continue
			if((m_selectionStyle & SWT.SINGLE) == SWT.SINGLE) break;
		}
		//ensure visibility of first selected item
		if(rect != null){
			Rectangle visible = getClientArea();
			visible.y += this.getOrigin().y;
			// Visible area in content coordinates. Example: origin y 100, client height 200 covers
			// 100..300; a selection at y 250 with height 80 ends at 330, startDiff is 150 and
			// endDiff is 30, so the origin becomes 330 - 200 = 130.
			if(!(visible.contains(0, rect.y) && visible.contains(0, rect.y + rect.height))){ //elements are not completly visible
				//get distance of elements to visible part
				int startDiff = Math.abs(rect.y - visible.y); //distance to top of visible part
				int endDiff = Math.abs(rect.y + rect.height - (visible.y + visible.height)); //bottom to bottom
				if(endDiff < startDiff){ //bottom of item closer to bottom of visible part
					//bottom of elements  == bottom of visible part
					this.setOrigin(0, rect.y + rect.height - visible.height);
				}else{ //top of item closer to top of visible part
					//top of elements == top of visible part
					this.setOrigin(0, rect.y);
				}
			}
		}
	}

	/**
	 * Retuns the DevicePreviewer that handles the given profile.
	 * Note: If the profile is not in the DeviceLister null is returned.
	 */
	private DevicePreviewer findItem(Profile p){
		//walk through all DevicePreviewer items
		Control[] children = m_mainContainer.getChildren();
		for(int i = 0; i < children.length; i++){
			Object data = children[i].getData();
			// A match is an identical object or one equal by equals().
			if(data != null && (data == p || data.equals(p))){
				//profiles are equal
				return (DevicePreviewer)children[i];
			}
		}
		return null; //profile was not found
	}

	/**
	 * Gives a List containing the currently selected profiles (or null if nothing is selected).
	 * @return List with selected profiles.
	 */
	public List getSelection(){
		// An empty selection yields null rather than an empty list; profiles are returned in
		// reverse order of selection.
		if(m_selection.size() > 0){
			List sel = new ArrayList(); //create new list
			//walk through array of selected items
			for(int i = m_selection.size() - 1; i >= 0; i--)
				sel.add((Profile)((DevicePreviewer)m_selection.get(i)).getData()); //extract profile
			return sel;
		}else{
			return null;
		}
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
  		// A fresh Event has time 0, so the low 32 bits of the wall clock are always set here; the
  		// cast can give a negative int.
  		if (e.time == 0)
  			e.time = (int)(System.currentTimeMillis() & 0xFFFFFFFFL);
  		//notify listener
  		SelectionEvent selectionEvent = new SelectionEvent(e);
  		if(event == SWT.Selection)
  			listener.widgetSelected(selectionEvent);
  		else if(event == SWT.DefaultSelection)
  			listener.widgetDefaultSelected(selectionEvent);
		}		
	}

	/**
	 * Tests if a given DevicePreviewer is fully visible to the user. 
	 * @param device DevicePreviewer that is to test.
	 * @return true if the DevicePreviewer lies within the visible area
	 * 	      else false.
	 */
	private boolean isItemVisible(DevicePreviewer device){
		//get device size and location
		int pos = device.getLocation().y;
		int len = device.getSize().y;
		//get visible area
		int min = this.getOrigin().y;
		int max = this.getClientArea().height;
		//test whether device is fully visible
		if(pos <= min) return false;
		// An item is visible only when strictly inside the viewport. Example: origin 100, height
		// 200, item at 120 with length 40 gives 120 > 100 and 120 < 260, so it is visible; an item
		// touching either edge is not.
		if(pos >= min + max - len) return false;
		return true;
	}

	/**
	 * Scrolls the given DevicePreviewer to the bottom of the composite.
	 * @param device DevicePreviewer that is to scroll to bottom.
	 */
	private void scrollToBottom(DevicePreviewer device){
		//get device size
		int len = device.getSize().y;
		//scroll to this device, only the y-part is relevant
		setOrigin(0, device.getLocation().y - this.getClientArea().height + len);
	}

	/**
	 * Scrolls the given DevicePreviewer to the top of the composite.
	 * @param device DevicePreviewer that is to scroll to top.
	 */
	private void scrollToTop(DevicePreviewer device){
		//scroll to the location of this device
		setOrigin(device.getLocation());
	}
}
