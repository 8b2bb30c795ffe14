/*
 * Contract for building nodes from element names and attributes, closing elements and reporting
 * progress.
 */
package velsato.util.profile.deprecated.xml;

import velsato.util.display.IProgressBar;

import org.xml.sax.Attributes;

public interface XMLDecoder {
	
	public XMLNode decodeEntry(String line, Attributes attributes);

	public void endEntry(XMLNode node);

	public void setProgress(int i);

	public int getProgress();

	public IProgressBar getProgressBar();
}
