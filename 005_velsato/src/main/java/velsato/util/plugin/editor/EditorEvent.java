/*
 * Editor event types for content-modified, unmodified and saved states, passed with a source and
 * optional extension to the view event base.
 */
package velsato.util.plugin.editor;

import velsato.util.plugin.view.ViewEvent;

public class EditorEvent extends ViewEvent {

    public static final int TYPE_CONTENT_MODIFIED = 0x10000; 
	
    public static final int TYPE_CONTENT_UNMODIFIED = 0x20000;

    /**
     * 0x60000 includes the 0x20000 bit, so a saved type also carries the unmodified bit.
     */
    public static final int TYPE_CONTENT_SAVED = 0x60000;
    
	public EditorEvent(int type, Object src) {
		super(type, src);
	}

	public EditorEvent(int type, Object src, int extension) {
		super(type, src, extension);
	}
	
}
