package velsato.util.datatype;

import velsato.util.datatype.exceptions.DataTypeException;

/**
 * A data type listener receives {@link DataTypeEvent}s.
 */
public interface IDataTypeListener {

	/**
	 * A listener may throw DataTypeException when it cannot handle the event.
	 */
	public void onDataTypeEvent(DataTypeEvent event) throws DataTypeException;

}
