/*
 * Base for control messages: each keeps its attributes in a public TypedProperties map, which
 * starts empty and which setMapInternal replaces by reference, and reports the data name Control.
 */
package velsato.ise.framework.soap.signals;

import velsato.editor.SoapData;
import velsato.editor.TypedProperties;

public abstract class AbstractControl implements SoapData {

	public static final String SOAPDATA_TYPE = "Control";
	
	public TypedProperties map;
	
	public AbstractControl() {
		map = new TypedProperties();
	}
	
	public void setMapInternal(TypedProperties map) {
		this.map = map;
	}

	public TypedProperties getMapInternal() {
		return map;
	}
	
	public String getSoapDataName() {
		return SOAPDATA_TYPE;
	}

}
