/*
 * Declares a pluggable view that receives properties, opens an object, and reports its name, icon,
 * status items, actions and parent frame type. It also tracks activation, update and exit. Because
 * it extends IViewListener, a view can itself receive ViewEvents, and it accepts other view
 * listeners through add/removeEditorListener.
 */
package velsato.util.plugin.view;

import velsato.util.display.ImageStream;
import velsato.util.exception.AbstractDetailedException;
import velsato.util.plugin.view.action.IViewMenu;
import velsato.util.properties.IProperties;

public interface IView extends IViewListener
{
	public void setMessageListener(IMessageListener il);
	public IMessageListener getMessageListener();
	
	public void setProperties(IProperties properties);
	
	/**
	 * May fail with an AbstractDetailedException such as ViewException.
	 */
	public Object open(Object object) throws AbstractDetailedException;
	
	public String getName();
	
	public boolean update();
	
	public IStatusContributionItem[] getStatusContributionItems();
	public IViewMenu [] getActions();
	ImageStream getIcon();
	public Class getParentFrameType();
	
	public void addEditorListener(IViewListener il);
	public void removeEditorListener(IViewListener il);
	
	public boolean exit();
	
	public void setMenu(Object object);
	
	public void activated();
	
	public void deactivated();
}
