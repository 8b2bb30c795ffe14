package velsato.editor;

import velsato.ise.framework.soap.signals.AbstractControl;

public final class StartControl extends AbstractControl{

	/**
	 * The enabling value to be used with this signal.
	 */
	public long value;
	
	/**
	 * Constructor.
	 */
	public StartControl() { 
	}
	
	/**
	 * Constructor with arguments. 
	 */
	public StartControl(long n) { 

		// With the no-argument constructor, value stays 0.
		value = n;
		map.putLong("value", n);
	}

	/**
	 * Takes the value from the received map.
	 */
	public void setMapInternal(TypedProperties map) {
		super.setMapInternal(map);
		value = map.getLong("value");
	}
	
	/**
	 * returns ISE-SOAP specific type-name string.
	 */
	public String getTypeName() {

		return "start";
	}
	
	/**
	 * creates a new instance of non-initialized type-specific instance.
	 */
	public SoapData createNewData() {
		
		// Returns a fresh instance with value 0, not a copy of this one.
		return new StartControl();
	}

}// StartControl
