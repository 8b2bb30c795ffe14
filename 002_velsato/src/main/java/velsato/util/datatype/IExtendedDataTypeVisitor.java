/*
 * Visitor that also carries an editor and an integer style.
 */
package velsato.util.datatype;

public interface IExtendedDataTypeVisitor extends IDataTypeVisitor {
	public IDataTypeEditor getEditor();
	public void setEditor(IDataTypeEditor editor);
	
	public int getStyle();
}
