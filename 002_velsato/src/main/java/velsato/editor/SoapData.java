/*
 * Named, typed data backed by a TypedProperties map that can create fresh instances.
 */
package velsato.editor;

public interface SoapData {
	public String getSoapDataName();
	public String getTypeName();
	public void setMapInternal(TypedProperties t);
	public TypedProperties getMapInternal();
	public SoapData createNewData();
}
