/*
 * Declares a frame split into left, right and bottom areas; the right and bottom areas can be
 * hidden, and the split proportions are set and read as pairs of weights.
 */
package velsato.util.plugin.view;

public interface IViewFrame {
	public Object getLeft();
	public Object getRight();
	
	public void setRightVisible(boolean v);
	public boolean isRightVisible();
	
	public Object getBottom();
	
	public void setBottomVisible(boolean v);
	public boolean isBottomVisible();
	
	public void dispose();
	
	public void setHorizontalWeights(int left,int right);
	public void setVerticalWeights(int top,int bottom);
	
	public int[] getHorizontalWeights();
	public int[] getVerticalWeights();
	
	public boolean isDisposed();
}
