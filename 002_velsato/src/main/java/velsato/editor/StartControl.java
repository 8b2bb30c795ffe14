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

		new ControlData();
	}
	
	/**
	 * Constructor with arguments. 
	 */
	public StartControl(long n) { 

		new ControlData();
		// With the no-argument constructor, value stays 0.
		value = n;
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
