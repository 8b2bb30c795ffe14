/*
 * Describes a status bar entry by ID, text, image and preferred width, and accepts listeners for
 * item changes.
 */
package velsato.util.plugin.view;

import velsato.util.display.ImageStream;

public interface IStatusContributionItem
{
	public String getID();
	
	public String getText();
	
	public ImageStream getImage();
	
	public int getPreferredWidth();
	
	public void setPreferredWidth(int width);
	
	public void addItemChangedListener(IItemChangedListener icl);
}
