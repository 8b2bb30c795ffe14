package velsato.util.xml;

import velsato.util.profile.deprecated.xml.XMLNode;

import velsato.util.display.IProgressBar;

import org.xml.sax.Attributes;

/**
 * The interface for decoding and xml files to Classes and vice versa
 */
public interface XMLDecoder {
	
	/**
	 * This is called when decoding elements to get the next object.
	 * 
	 * Returns the next node of XML data if a class representation of this data exists.
	 * This decoder has the task to deliver the appropriate instance for use.
	 */
	public XMLNode decodeEntry(String name, Attributes attributes);
	
	/**
	 * Called when the element ends
	 */
	public void endEntry(XMLNode entry);
	
	/**
	 * Sets the current progress as delta of the previous progress
	 */
	public void setProgress(int progress);
	
	/**
	 * Returns the progress value last set, against which the next delta passed to the progress bar
	 * is computed.
	 */
	public int getProgress();
	
	/**
	 * Returns the progress bar associated with this xml coder or null if it is not available.
	 */
	public IProgressBar getProgressBar();
}
