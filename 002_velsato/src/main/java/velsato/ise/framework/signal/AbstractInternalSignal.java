/*
 * Base for internal signals; it adds no abstract methods and only passes the optional timestamp
 * on.
 */
package velsato.ise.framework.signal;

public abstract class AbstractInternalSignal extends AbstractSignal {

	/**
	 * constructor for data consumption
	 */
	public AbstractInternalSignal() {
		super();
	}
	
	public	AbstractInternalSignal(long timestamp) {
		super(timestamp);
	}
}
