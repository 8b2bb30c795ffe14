/*
 * Declares the adapter a view uses to fire ViewEvents, built from a type and an optional object.
 * It reports closing, executed actions and activation, and shows error, warning or question
 * messages that return an int result.
 */
package velsato.util.plugin.view;

import velsato.util.plugin.view.action.IViewAction;

public interface IViewAdapter
{
	public void fireEvent(ViewEvent ve);
	
	public void fireEvent(int type);
	
	public void fireEvent(int type,Object object);
	
	public void viewClosed();
	
	public void actionExecuted(IViewAction action);
	
	public void activated();
	
	public void deactivated();
	
	public int showError (String message,int type);
	
	public int showWarning (String message,int type);
	
	public int showQuestion (String message,int type);
	
	String getName();
	
	String getDisplayName();
}
