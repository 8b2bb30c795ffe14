package velsato.util.datatype;

import java.util.EventObject;

/**
 * An Event identifying when something has changed
 * in a DataType, and notifying Observers of these
 * changes.
 *
 */
public class DataTypeEvent extends EventObject{
	
	/**
	 * Kept fixed so serialized events stay readable while the class's fields do not change.
	 */
	private static final long serialVersionUID = 1L;	

//  *****************************************************************************
//  * -Member Variables-
//  * *****************************************************************************	
	/** Type of DataTypeEvent (changed value, changed associated datatype, 
	 * changed restriction). */
	private int m_type;
	/** Event caused when a DataType changes it's value. */
	public static final int TYPE_VALUE_CHANGED = 1;
	/** Event caused when a CustomDataType adds, removes a stuff or changes it's name(s). */
	public static final int TYPE_DATATYPE_CHANGED = 2;
	/** Event caused when a DataType changes it's restriction. */
	public static final int TYPE_RESTRICTION_CHANGED = 4;

  // *****************************************************************************
  // * -C´tors-
  // * *****************************************************************************	 

	/** Creates a DataEvent. 
	 * 
	 * @param  source source of the event
	 * @param type type of the event
	 */
	public DataTypeEvent(Object source,int type) {
		super(source);
		// The type is stored unchecked. The constants are distinct bits, 1, 2 and 4, but
		// AbstractValue compares with ==, so an event combining flags would not trigger a recheck.
		m_type = type;
	}

//  *****************************************************************************
//  * -Public Methods-
//  * *****************************************************************************
	 
	 
	 /** Returns the type of this event
	 * 
	 * @return the type of this datatype event.
	 *  
	 * @see velsato.util.datatype.DataTypeEvent#TYPE_VALUE_CHANGED
	 * @see velsato.util.datatype.DataTypeEvent#TYPE_DATATYPE_CHANGED
	 * @see velsato.util.datatype.DataTypeEvent#TYPE_RESTRICTION_CHANGED
	 */
	public int getType() {
		 return m_type;
	 }

}
