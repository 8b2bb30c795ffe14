/*
 * Receives a primitive value; extended visitors hold an editor through getEditor and setEditor.
 */
package velsato.util.datatype;

public interface IDataTypeEditor {
	public void setDataTypeValue(AbstractPrimitiveValue value);
}
