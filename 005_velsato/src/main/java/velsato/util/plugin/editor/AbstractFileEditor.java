package velsato.util.plugin.editor;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import velsato.util.display.ImageStream;
import velsato.util.plugin.view.IMessageListener;
import velsato.util.plugin.view.IStatusContributionItem;
import velsato.util.plugin.view.IViewListener;
import velsato.util.plugin.view.ViewEvent;
import velsato.util.plugin.view.action.IViewMenu;
import velsato.util.project.IEditableContent;

/**
 * This class implements some default functionality to implement an IEditor,
 * which can be read from a file.<p>
 */
public abstract class AbstractFileEditor implements IEditor {

    /**
     * The process associated with the view.
     */    
	public Process m_process;
	
    /**
	 * contains the path of the file this editor is care about 
	 */
	public String m_editorPath;

	/**
	 * These listeners are notified by processFinished.
	 */
	public Vector m_listeners = new Vector();
	
	/**
	 * This is the content handed to the running process; it is cleared when the process finishes
	 * or on exit.
	 */
	public IEditableContent m_stream;

	public IEditorReference m_editorReference;
	
    public ImageStream m_icon;

	/**
	 * Creates a new editor for the given file.
	 * @param path the path of the editor file.
	 */	
	public AbstractFileEditor(String path) {
		m_editorPath = path;
	}
	
	public void addEditorListener(IViewListener listener) {
		m_listeners.add(listener);
	}
	
	public void removeEditorListener(IViewListener listener) {
		m_listeners.remove(listener);
	}

	/**
	 * Returns the file name of the editor without its extension.
	 * @return the name of the editor.
	 */
	public String getName () {
		File f = new File(m_editorPath);
		String str = f.getName();
		
		// Only the last dot counts: "a.b.txt" gives "a.b", "tool" stays "tool", and ".profile"
		// gives "".
		int index = str.lastIndexOf(".");
		
		if (index == -1)
			return str;
		else {
			return str.substring(0,index);
		}
	}
	
	public String getEditorPath() {
		return m_editorPath;
	}
	
	public IEditorReference getEditorReference() {
		return m_editorReference;
	}
	
	public void setEditorReference(IEditorReference ref) {
		m_editorReference = ref;
	}
	
    /**
     * Returns an image to be displayed
     *
     * @return the image to be displayed
     */	
	public ImageStream getIcon() {
		return m_icon;
	}

	/**
	 * returns the Parent Type allowed for this view. This view needs some callback 
	 * function, e.g. to open another view, or uses some global resources, which 
	 * have to implement some special interface.
	 * @return a Type, which may be an interface, or super class, or a 
	 * specific class which is allowed to use this view. 
	 */	
	public Class getParentFrameType() {
		return null;
	}
	
	/**
	 * Notifies the listeners that the process finished and releases
	 * the content and the process.
	 */	
	public void processFinished() {
		// Listeners are notified before the content and process are cleared, so getContent still
		// works inside their handlers.
		ViewEvent event = new ViewEvent(8,this);
		for (Iterator it = m_listeners.iterator(); it.hasNext(); ) {
			((IViewListener)it.next()).onViewEvent(event);
		}
		
		m_stream = null;
		m_process = null;
	}
	
	/** 
     * The process has been started, but not finished. Return the storage, on 
     * which the sub-process reads the input data.	 
	 * @returns an editable content object belonging to this process or null,
	 * if the process finished. 
	 */	
	public IEditableContent getContent() {
		// Content is returned only while a process is set.
		if (m_process != null)
			return m_stream;
		else
			return null;
	}
	
	/**
	 * Destroys the running process and releases the content.
	 * @return always <b>true</b>.
	 */ 
	public boolean exit(){
		// m_process is not reset here, but getContent still returns null because m_stream is
		// cleared.
		if (m_process != null)
			m_process.destroy();
		
		m_stream = null;
	
		return true;
	}

    /**
     * Save changes permanently
     */    
	public void save() {
	}	

	/**
	 * Returns the menu actions of this editor.
	 * @return the actions, here always <b>null</b>.
	 */	
	public IViewMenu [] getActions() {
		return null;
	}

    public void setProblemList(List problemList) {
    }
	
    public void addProblemList(List problemList) {
    }
    
	public void setMessageListener(IMessageListener listener) {
	}
	
	public IMessageListener getMessageListener() {
	    return null;
	}

    /**
     * Updates the state from a referenced stream.
     *
     * @return <b>true</b> if an update was made, <b>false</b> otherwise.
     */	
	public boolean update() {
		// This always reports that an update was made.
		return true;
	}

	/**
	 * Returns the status contribution items of this editor.
	 */
	public IStatusContributionItem[] getStatusContributionItems() {
		return null;
	}

	/**
	 * The editor was activated such that it has the focus.
	 */
	public void activated() {
	}

	/**
	 * The editor was deactivated such that it no longer has the focus.
	 */
	public void deactivated() {
	}
	
	/**
	 * Editors are equal when their paths resolve to the same absolute path, so relative and
	 * absolute forms match.
	 */
	public boolean equals(Object obj) {
		if (obj == this)
		    return true;

		if (obj instanceof AbstractFileEditor) {
			File file1 = new File(m_editorPath);
			File file2 = new File(((AbstractFileEditor)obj).m_editorPath);
			return file1.getAbsolutePath().equals(file2.getAbsolutePath());
		} else {
			return false;
		}
	}

	/**
	 * Returns a hash code based on the absolute path, consistent with equals.
	 */
	public int hashCode() {
		return new File(m_editorPath).getAbsolutePath().hashCode();
	}
	
	/**
	 * Called when an event occurs.
	 *
	 * @param event the event object.
	 */
	public void onViewEvent(ViewEvent event) {
	}
	
}
