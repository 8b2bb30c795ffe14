/*
 * Combines the view and view-adapter contracts and adds access to the properties.
 */
package velsato.util.plugin.view;

import velsato.util.properties.IProperties;

public interface ICommonViewAdapter extends IView,IViewAdapter
{
	public IProperties getProperties();
}
