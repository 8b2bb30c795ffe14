/*
 * A callback that receives ViewEvents; IView extends it, so every view receives them too.
 */
package velsato.util.plugin.view;

public interface IViewListener
{
	public void onViewEvent(ViewEvent ve);
}
