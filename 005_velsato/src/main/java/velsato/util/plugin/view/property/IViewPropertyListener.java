package velsato.util.plugin.view.property;

/**
 * Defines a generic IViewPropertyListener.
 * This allows an implementer of the Interface to have a simple handling of
 * view property events.
 */
public interface IViewPropertyListener {

	/**
	 * This is called synchronously from fireEvent, once per registration. It must not add or
	 * remove listeners while it runs.
	 */
	public void onPropertyEvent(ViewPropertyEvent e);
	
}
