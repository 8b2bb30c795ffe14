/*
 * ActionItem subclass whose constructors pass each argument set unchanged to the matching
 * superclass constructor. Its setValue does nothing, so assigning a value leaves the item exactly
 * as the superclass set it up.
 */
package velsato.tools.MelodyEdit;

import velsato.util.display.ImageStream;

public class ChoiceComponent extends ActionItem
{
	public ChoiceComponent( String id )
	{
		super( id );
	}

	public ChoiceComponent( String id, String label, String description )
	{
		super( id, label, description );
	}

	public ChoiceComponent( String id, int actionType, String label )
	{
		super( id, actionType, label );
	}
	public ChoiceComponent( String id, int actionType, String label, String description )
	{
		super( id, actionType, label, description );
	}

	public ChoiceComponent( String id, int actionType, String label, ImageStream image )
	{
		super( id, actionType, label, image );
	}


	// values are ignored by this component
	@Override
	public void setValue( Object value )
	{
		
	}
	
	
}
