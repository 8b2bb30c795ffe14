package velsato.framework.view;

import java.util.List;
import java.util.Vector;

import velsato.util.display.ImageStream;
import velsato.util.plugin.view.IItemChangedListener;
import velsato.util.plugin.view.IStatusContributionItem;
import velsato.util.plugin.view.ItemChangedEvent;

/**
 * Class for items in status bar of view.
 */
public class AbstractStatusItem implements IStatusContributionItem {
	
	public String m_id;
	public String text;
	public ImageStream m_image;
	public List<IItemChangedListener> listeners = new Vector<IItemChangedListener>();
	/**
	 * Default used by the single-argument constructor.
	 */
	public int m_width = 150;
	
	/**
	 * @param id used id
	 */
	public AbstractStatusItem(String id) {
		m_id = id;
	}
	/**
	 * @param id used id
	 * @param width preferred width
	 */
	public AbstractStatusItem(String id, int width) {
		m_id = id;
		m_width = width;
	}
	
	/**
	 * Sets preferred width
	 */
	public void setPreferredWidth(int width) {
		// Fires a change event even when the width is unchanged, unlike the label setters.
		m_width = width;
		fireChangedEvent();
	}
	
	/**
	 * Returns preferred width
	 */
	public int getPreferredWidth() {
		return m_width;
	}
	
	
	/**
	 * Sets label to item with <code>text</code> and <code>image</code>
	 */
	public void setLabel(String text, ImageStream image) {
		// Returns silently only when both text and image equal the current ones, with null
		// matching null; any change fires exactly one event covering both.
		if (((this.text == null && text == null) || 
				(this.text != null && this.text.equals(text))) &&
				((m_image == null && image == null) 
						|| (m_image != null && m_image.equals(image)))) {
				return;
		}
		this.text = text;
		m_image = image;
		fireChangedEvent();
	}

	
	public void setText(String text) {
		if ((this.text == null && text == null) || (this.text != null && this.text.equals(text)))
			return;
		this.text = text;
		fireChangedEvent();
	}
	
	/**
	 * Sets image to item with <code>image</code>
	 */
	public void setImage(ImageStream image) {
		if ((m_image == null && image == null) || 
				(m_image != null && m_image.equals(image)))
			return;

		m_image = image;
		fireChangedEvent();
	}
	
	/**
	 * Listeners run in registration order. The size is re-read each pass, so a listener added
	 * during dispatch is also called for this event.
	 */
	private void fireChangedEvent() {
		ItemChangedEvent event = new ItemChangedEvent(this);
		for (int i = 0; i < listeners.size(); i++) {
			IItemChangedListener listener = listeners.get(i);
			listener.itemChanged(event);
		}
	}

	/**
	 * @see IStatusContributionItem#getText()
	 */
	public String getText() {
		return text;
	}


	/**
	 * @see IStatusContributionItem#addItemChangedListener(IItemChangedListener)
	 */
	public void addItemChangedListener(IItemChangedListener listener) {
		// Duplicates are not filtered; a listener added twice is notified twice.
		listeners.add(listener);
	}

	/** 
	 * @see IStatusContributionItem#getImage()
	 */
	public ImageStream getImage() {
		return m_image;
	}

	/**
	 * @see IStatusContributionItem#getID()
	 */
	public String getID() {
		return m_id;
	}
}
