package velsato.tools.PictureEdit;

import java.util.ArrayList;
import java.util.List;

/**
 * Copyable instance of persistable value.
 *
 */
public abstract class Copyable
	implements ValueListener
{
/**
 * Listeners to changes.
 */
public List listeners = new ArrayList();


	/**
	 * Owner of value.
	 */
	public Setting parameter;
/**
 * Create copyable value.
 * 
 * @param   parameter holder for editable value
 */
public Copyable(Setting parameter)
{
	// initialize class
	this.parameter = parameter;
}

/**
 * Notification about event.
 * 
 * @param   event value event to notify
 */
public final void handleEvent(ValueEvent event)
	throws PictureEditException
{
	// check if value needs validation
	if (event.value == 4)
	{
		// validate value
		validate();
	}
}
	/**
	 * Run when an event with value 4 arrives. handleEvent ignores all other event values.
	 */
	public abstract void validate() throws PictureEditException;
/**
 * Add listener intto pool.
 * 
 * @param   listener value listener
 */
public final void addListener(ValueListener listener)
{
	// keep listener
	listeners.add(listener);
}
/**
 * Notify all listeners about event.
 * 
 * @param   value value of event
 */
public final void fireEvent(int value)
	throws PictureEditException
{
	// build event
	ValueEvent event = new ValueEvent(this, value);

	// notify all listeners
	for (int n=listeners.size()-1; n>=0; n--)
	{
		((ValueListener) listeners.get(n)).handleEvent(event);
	}
}
	/**
	 * clone delegates here, so subclasses define copying in one place.
	 */
	public abstract Copyable copy();
/**
 * Creates and returns a deep copy of this object.
 * 
 * @return  new instance
 */
@Override
public Object clone()
	throws CloneNotSupportedException
{
	// return result from copy()
	return (Object) copy();
}
}
